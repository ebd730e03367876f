/*
 * ds-jni: the app's native helpers for com.welvaza.android.DSApi.
 *
 * pswEncrypt / pswDecrypt: the reversible, length-keeping transform of the login handshake
 *   (out[i] = ((in[i] ^ KEY[i % 8]) + 7 * i + 13) mod 256). The DS-System applies the same one.
 * md5Digest: the MD5 of input into the first 16 bytes of output, through OpenSSL's libcrypto.
 */
#include <jni.h>
#include <openssl/evp.h>

static const unsigned char KEY[8] = { 0x5A, 0x3C, 0xA5, 0x17, 0xE2, 0x48, 0x9D, 0x61 };

static int check(JNIEnv *env, jbyteArray input, jbyteArray output, jsize min_out)
{
   if (input == NULL || output == NULL) {
      (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "null buffer");
      return 0;
   }
   if ((*env)->GetArrayLength(env, output) < min_out) {
      (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "output too short");
      return 0;
   }
   return 1;
}

static void transform(JNIEnv *env, jbyteArray input, jbyteArray output, int encrypt)
{
   if (!check(env, input, output, input == NULL ? 0 : (*env)->GetArrayLength(env, input)))
      return;
   jsize n = (*env)->GetArrayLength(env, input);
   jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
   jbyte *out = (*env)->GetByteArrayElements(env, output, NULL);
   for (jsize i = 0; i < n; i++) {
      unsigned char b = (unsigned char) in[i];
      unsigned char shift = (unsigned char) (7 * i + 13);
      out[i] = (jbyte) (encrypt ? (unsigned char) ((b ^ KEY[i % 8]) + shift)
                                : (unsigned char) ((unsigned char) (b - shift) ^ KEY[i % 8]));
   }
   (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
   (*env)->ReleaseByteArrayElements(env, output, out, 0);
}

JNIEXPORT void JNICALL Java_com_welvaza_android_DSApi_pswEncrypt(JNIEnv *env, jobject self,
      jbyteArray input, jbyteArray output)
{
   transform(env, input, output, 1);
}

JNIEXPORT void JNICALL Java_com_welvaza_android_DSApi_pswDecrypt(JNIEnv *env, jobject self,
      jbyteArray input, jbyteArray output)
{
   transform(env, input, output, 0);
}

JNIEXPORT void JNICALL Java_com_welvaza_android_DSApi_md5Digest(JNIEnv *env, jobject self,
      jbyteArray input, jbyteArray output)
{
   if (!check(env, input, output, 16))
      return;
   jsize n = (*env)->GetArrayLength(env, input);
   jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
   unsigned char digest[EVP_MAX_MD_SIZE];
   unsigned int len = 0;
   EVP_Digest(in, (size_t) n, digest, &len, EVP_md5(), NULL);
   (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
   (*env)->SetByteArrayRegion(env, output, 0, 16, (const jbyte *) digest);
}
