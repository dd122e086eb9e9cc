/*
 * The SDK's signing library (System.loadLibrary("CavemanGames")): SignUtils.getString returns the
 * lowercase hex MD5 of the UTF-8 bytes of the string it is given.
 */
#include <jni.h>
#include <string.h>
#include <openssl/evp.h>

JNIEXPORT jstring JNICALL
Java_com_dradavik_gamesdk_tools_SignUtils_getString(JNIEnv *env, jclass clazz, jstring text) {
    if (text == NULL) {
        return NULL;
    }
    /* GetStringUTFChars gives modified UTF-8, which differs from UTF-8 only for NUL and
     * supplementary characters; take the real UTF-8 bytes through String.getBytes instead. */
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, text, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jsize length = (*env)->GetArrayLength(env, bytes);
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);

    unsigned char digest[EVP_MAX_MD_SIZE];
    unsigned int digestLength = 0;
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    EVP_DigestInit_ex(ctx, EVP_md5(), NULL);
    EVP_DigestUpdate(ctx, data, (size_t) length);
    EVP_DigestFinal_ex(ctx, digest, &digestLength);
    EVP_MD_CTX_free(ctx);
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);

    char hex[2 * EVP_MAX_MD_SIZE + 1];
    static const char digits[] = "0123456789abcdef";
    for (unsigned int i = 0; i < digestLength; i++) {
        hex[2 * i] = digits[digest[i] >> 4];
        hex[2 * i + 1] = digits[digest[i] & 0x0f];
    }
    hex[2 * digestLength] = '\0';
    return (*env)->NewStringUTF(env, hex);
}
