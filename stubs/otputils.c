/*
 * otputils.c: stand-in for the vendor's native library behind OTPUtils. It holds no licence key, so
 * no licence is installed and every import is refused; passwords are real TOTP (RFC 6238, HMAC-SHA1),
 * and a mobile token's seed is user + sn + code. A failure sets OTPUtils.errCode.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>

#define LICENCE_NOT_FOUND 0x1000003
#define LICENCE_INVALID 0x1000006
#define OTP_MISMATCH 0xA000024
#define OTP_BAD_LENGTH 0xA000027

static void setErrCode(JNIEnv *env, jobject self, jint code)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    (*env)->SetIntField(env, self, (*env)->GetFieldID(env, cls, "errCode", "I"), code);
}

/* The password of the current step-second period; 0 for a length outside 6..8. */
static int totp(const unsigned char *key, int keyLength, jint step, jint length, char *out)
{
    unsigned char counter[8], mac[EVP_MAX_MD_SIZE];
    unsigned int macLength, offset, binary, modulus = 1;
    unsigned long long periods = (unsigned long long) time(NULL) / step;
    int i;

    if (length < 6 || length > 8) {
        return 0;
    }
    for (i = 7; i >= 0; i--, periods >>= 8) {
        counter[i] = (unsigned char) periods;
    }
    HMAC(EVP_sha1(), key, keyLength, counter, sizeof counter, mac, &macLength);
    offset = mac[macLength - 1] & 0x0f;
    binary = (mac[offset] & 0x7fu) << 24 | mac[offset + 1] << 16 | mac[offset + 2] << 8 | mac[offset + 3];
    for (i = 0; i < length; i++) {
        modulus *= 10;
    }
    sprintf(out, "%0*u", (int) length, binary % modulus);
    return 1;
}

JNIEXPORT jobject JNICALL Java_cn_com_brivotia_utils_OTPUtils_getLicenceInfoNative(JNIEnv *env, jobject self)
{
    setErrCode(env, self, LICENCE_NOT_FOUND);
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_utils_OTPUtils_importLicenceNative(JNIEnv *env, jobject self,
        jstring licenceData)
{
    setErrCode(env, self, LICENCE_INVALID);
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_cn_com_brivotia_utils_OTPUtils_generateTokenNative(JNIEnv *env, jobject self,
        jbyteArray seed, jboolean useNetPass, jint step, jint length)
{
    char password[9];
    jbyte *key = (*env)->GetByteArrayElements(env, seed, NULL);
    int ok = totp((unsigned char *) key, (*env)->GetArrayLength(env, seed), step, length, password);

    (*env)->ReleaseByteArrayElements(env, seed, key, JNI_ABORT);
    if (!ok) {
        setErrCode(env, self, OTP_BAD_LENGTH);
        return NULL;
    }
    return (*env)->NewStringUTF(env, password);
}

JNIEXPORT jboolean JNICALL Java_cn_com_brivotia_utils_OTPUtils_verifySMTokenNative(JNIEnv *env, jobject self,
        jstring user, jstring sn, jstring code, jint timeStep, jstring otp)
{
    jstring parts[3] = { user, sn, code };
    const char *texts[3], *given = (*env)->GetStringUTFChars(env, otp, NULL);
    char expected[9], *seed;
    size_t seedLength = 0;
    jint errCode = 0;
    int i;

    for (i = 0; i < 3; i++) {
        texts[i] = (*env)->GetStringUTFChars(env, parts[i], NULL);
        seedLength += strlen(texts[i]);
    }
    seed = malloc(seedLength + 1);
    seed[0] = '\0';
    for (i = 0; i < 3; i++) {
        strcat(seed, texts[i]);
        (*env)->ReleaseStringUTFChars(env, parts[i], texts[i]);
    }
    if (!totp((unsigned char *) seed, (int) seedLength, timeStep, (*env)->GetStringLength(env, otp), expected)) {
        errCode = OTP_BAD_LENGTH;
    } else if (strcmp(expected, given) != 0) {
        errCode = OTP_MISMATCH;
    }
    free(seed);
    (*env)->ReleaseStringUTFChars(env, otp, given);
    if (errCode) {
        setErrCode(env, self, errCode);
        return JNI_FALSE;
    }
    return JNI_TRUE;
}
