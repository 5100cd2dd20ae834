#!/usr/bin/env python3
"""Stand-in for the licence server: it refuses every request, so no licence is ever granted here.

Listens on 127.0.0.1 at the port given as the first argument and answers each GET or POST with
HTTP 403 and {"code": 403, "message": ...}, the envelope that LicenseServer reads.
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class Handler(BaseHTTPRequestHandler):
    def refuse(self):
        length = int(self.headers.get("Content-Length") or 0)
        self.rfile.read(length)
        print("%s %s refused" % (self.command, self.path), flush=True)
        data = json.dumps({"code": 403, "message": "licence refused: no licence server here"}).encode()
        self.send_response(403)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = refuse
    do_POST = refuse

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("licence server on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
