/*
 * Stand-in for the Go activation library (libgojni): only the natives that the app calls.
 * initMachineID keeps the id; active refuses every key, as no activation service is here.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char machine_id[256];

JNIEXPORT void JNICALL Java_com_tormedor_activation_Activation__1init(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_tormedor_activation_Activation_initMachineID(JNIEnv *env, jclass cls, jstring id) {
    const char *chars = id == NULL ? NULL : (*env)->GetStringUTFChars(env, id, NULL);
    size_t n = 0;
    /* kept JSON-safe: quotes, backslashes and control characters are left out */
    for (const char *p = chars; p != NULL && *p != '\0' && n < sizeof(machine_id) - 1; p++) {
        if (*p != '"' && *p != '\\' && (unsigned char) *p >= 0x20) {
            machine_id[n++] = *p;
        }
    }
    machine_id[n] = '\0';
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, id, chars);
    }
}

JNIEXPORT jstring JNICALL Java_com_tormedor_activation_Activation_active(JNIEnv *env, jclass cls, jstring licence, jlong time, jstring sign) {
    char json[512];
    snprintf(json, sizeof(json), "{\"code\":1,\"HardCode\":\"%s\",\"Status\":\"refused: no activation service\"}", machine_id);
    return (*env)->NewStringUTF(env, json);
}
