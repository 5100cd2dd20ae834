#!/usr/bin/env python3
"""Stand-in for the account server (a sign-in service that can't be had here).

Serves exactly the paths that com.tormedor.usersdk.UserApiSimple calls, on 127.0.0.1 at the port
given as the first argument. Accounts, tokens, e-mail codes and orders live in memory. An e-mail
code is written to this server's output instead of being mailed. Answers use the envelope that
BeanBase reads: {"code": 200, "message": "ok", "data": ...}; a refusal has the HTTP status as code.
Every request is logged with its headers.
"""
import json
import secrets
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

TOKEN_SECONDS = 7 * 24 * 3600
lock = threading.Lock()
codes = {}      # email -> code
accounts = {}   # email -> account
tokens = {}     # token -> (email, expiry)
google = {}     # google token -> email


class Refused(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def need(body, *keys):
    for key in keys:
        if not body.get(key):
            raise Refused(422, key + " is required")


def check_code(body):
    need(body, "email", "email_code")
    if codes.get(body["email"]) != body["email_code"]:
        raise Refused(422, "wrong e-mail code")
    del codes[body["email"]]


def new_password(body):
    need(body, "password")
    if "password_confirmation" in body and body["password"] != body["password_confirmation"]:
        raise Refused(422, "passwords do not match")
    return body["password"]


def login_data(email):
    token = secrets.token_hex(16)
    expiry = int(time.time()) + TOKEN_SECONDS
    tokens[token] = (email, expiry)
    a = accounts[email]
    return {"token": token, "token_exp": expiry, "ref_token_exp": expiry + TOKEN_SECONDS,
            "user": {"id": a["id"], "nickname": a["nickname"], "email": email, "avatar": ""}}


def register(body, social=None):
    check_code(body)
    if body["email"] in accounts:
        raise Refused(409, "account exists")
    now = time.strftime("%Y-%m-%d %H:%M:%S")
    accounts[body["email"]] = {"id": str(len(accounts) + 1), "email": body["email"], "password": new_password(body),
                               "nickname": body["email"].split("@")[0], "created_at": now, "orders": []}
    if social:
        google[social] = body["email"]
    return login_data(body["email"])


def signed_in(token):
    email, expiry = tokens.get(token, (None, 0))
    if email is None or expiry < time.time():
        raise Refused(401, "not signed in")
    return email, expiry


def handle(method, path, query, body, token):
    if (method, path) == ("POST", "/auth/send-email-code"):
        need(body, "email")
        codes[body["email"]] = "%06d" % secrets.randbelow(1000000)
        print("e-mail code for %s (%s): %s" % (body["email"], body.get("type"), codes[body["email"]]), flush=True)
        return 1
    if (method, path) == ("POST", "/auth/register"):
        return register(body)
    if (method, path) == ("POST", "/auth/social-register"):
        need(body, "social")
        return register(body, body["social"])
    if (method, path) == ("POST", "/auth/login"):
        a = accounts.get(body.get("account"))
        if a is None or a["password"] != body.get("password"):
            raise Refused(401, "wrong account or password")
        return login_data(a["email"])
    if (method, path) == ("POST", "/auth/google-social-info"):
        need(body, "google_token")
        if body["google_token"] not in google:
            raise Refused(404, "no account for this Google sign-in")
        return login_data(google[body["google_token"]])
    if (method, path) == ("POST", "/auth/forget"):
        check_code(body)
        if body["email"] not in accounts:
            raise Refused(404, "no such account")
        accounts[body["email"]]["password"] = new_password(body)
        return 1
    if (method, path) == ("POST", "/auth/logout"):
        if token:
            signed_in(token)
            del tokens[token]
        return 1
    email, expiry = signed_in(token)
    a = accounts[email]
    if (method, path) == ("GET", "/auth/token-exp"):
        return {"token_exp": expiry}
    if (method, path) == ("POST", "/auth/refresh-token"):
        del tokens[token]
        data = login_data(email)
        return {"token": data["token"], "token_exp": data["token_exp"]}
    if (method, path) == ("GET", "/account/info"):
        return {"id": a["id"], "is_subscribe": 0, "email": email, "nickname": a["nickname"], "avatar": "", "sex": "",
                "country": "", "birthday": None, "created_at": a["created_at"], "updated_at": a["created_at"],
                "cancel": {"is_cancel": 0}}
    if (method, path) == ("POST", "/account/change-password"):
        if a["password"] != body.get("old_password"):
            raise Refused(422, "wrong password")
        a["password"] = new_password(body)
        return 1
    if (method, path) == ("GET", "/order/list"):
        page = int(query.get("page", ["1"])[0])
        size = int(query.get("page_size", ["20"])[0])
        return {"list": a["orders"][(page - 1) * size:page * size], "total": len(a["orders"]), "page": page}
    raise Refused(404, "no such path")


class Handler(BaseHTTPRequestHandler):
    def answer(self, method):
        url = urlparse(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        print("%s %s %s" % (method, url.path, dict(self.headers)), flush=True)
        auth = self.headers.get("Authorization", "")
        token = auth[len("Bearer "):] if auth.startswith("Bearer ") else ""
        try:
            body = json.loads(raw) if raw.strip() else {}
            with lock:
                status, reply = 200, {"code": 200, "message": "ok", "data": handle(method, url.path, parse_qs(url.query), body, token)}
        except Refused as e:
            status, reply = e.status, {"code": e.status, "message": str(e)}
        except (ValueError, AttributeError):
            status, reply = 400, {"code": 400, "message": "bad request"}
        data = json.dumps(reply).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer("GET")

    def do_POST(self):
        self.answer("POST")

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("account server on http://127.0.0.1:%d/" % server.server_port, flush=True)
    server.serve_forever()
