/*
 * Replacement for the voice codec library "MviaVoiceCodec": G.711 mu-law. The encoder turns
 * 16-bit little-endian PCM into one byte a sample, the decoder turns those bytes back into PCM;
 * each returns the number of bytes it wrote, no more than the output array holds.
 */
#include <jni.h>

static unsigned char linear_to_ulaw(int sample)
{
    int sign = 0, exponent = 7, mantissa, mask;
    if (sample < 0) {
        sign = 0x80;
        sample = -sample;
    }
    if (sample > 32635)
        sample = 32635;
    sample += 0x84;
    for (mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1)
        exponent--;
    mantissa = (sample >> (exponent + 3)) & 0x0F;
    return (unsigned char) ~(sign | (exponent << 4) | mantissa);
}

static int ulaw_to_linear(unsigned char code)
{
    int sample;
    code = ~code;
    sample = ((((code & 0x0F) << 3) + 0x84) << ((code >> 4) & 0x07)) - 0x84;
    return (code & 0x80) ? -sample : sample;
}

JNIEXPORT jint JNICALL Java_com_sylafen_MviaVideoChat_libMviaVoiceCodec_JNIMviaVoiceEncoder(JNIEnv *env,
        jobject thiz, jbyteArray input, jint size, jbyteArray output)
{
    jint in_len = (*env)->GetArrayLength(env, input), out_len = (*env)->GetArrayLength(env, output), n, i;
    jbyte *in, *out;
    if (size > in_len)
        size = in_len;
    n = size / 2 < out_len ? size / 2 : out_len;
    in = (*env)->GetByteArrayElements(env, input, NULL);
    out = (*env)->GetByteArrayElements(env, output, NULL);
    for (i = 0; i < n; i++)
        out[i] = (jbyte) linear_to_ulaw((short) ((in[2 * i] & 0xFF) | (in[2 * i + 1] << 8)));
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, output, out, 0);
    return n;
}

JNIEXPORT jint JNICALL Java_com_sylafen_MviaVideoChat_libMviaVoiceCodec_JNIMviaVoiceDecoder(JNIEnv *env,
        jobject thiz, jbyteArray input, jint size, jbyteArray output)
{
    jint in_len = (*env)->GetArrayLength(env, input), out_len = (*env)->GetArrayLength(env, output), n, i;
    jbyte *in, *out;
    if (size > in_len)
        size = in_len;
    n = size < out_len / 2 ? size : out_len / 2;
    in = (*env)->GetByteArrayElements(env, input, NULL);
    out = (*env)->GetByteArrayElements(env, output, NULL);
    for (i = 0; i < n; i++) {
        int sample = ulaw_to_linear((unsigned char) in[i]);
        out[2 * i] = (jbyte) (sample & 0xFF);
        out[2 * i + 1] = (jbyte) ((sample >> 8) & 0xFF);
    }
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, output, out, 0);
    return 2 * n;
}
