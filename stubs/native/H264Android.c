/*
 * Stand-in for the camera decoder's JNI library (H264Android): JalvaRa.H264VideoWansview's
 * natives over the stand-in decoder in ffmpeg1.c.
 */
#include <jni.h>
#include <string.h>
#include <sched.h>
#include "ffmpeg1.h"

JNIEXPORT jint JNICALL Java_JalvaRa_H264VideoWansview_PackData(JNIEnv *env, jclass cls, jbyteArray data, jint len)
{
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	int n = ff_pack((const unsigned char *)bytes, (size_t)len);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return n;
}

/*
 * Fills data with one block of sound (AUDIO_BLOCK bytes, 20 ms, what AudioPlay writes a call), the
 * rest with silence. It returns at once: it runs under the class's lock, and waiting here would
 * keep PackData from handing on the stream.
 */
#define AUDIO_BLOCK 320

JNIEXPORT jint JNICALL Java_JalvaRa_H264VideoWansview_getAudioData(JNIEnv *env, jclass cls, jbyteArray data)
{
	jsize cap = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	size_t n = ff_audio((unsigned char *)bytes, cap < AUDIO_BLOCK ? (size_t)cap : AUDIO_BLOCK);
	memset(bytes + n, 0, (size_t)cap - n);
	if (n == 0)
		sched_yield();
	(*env)->ReleaseByteArrayElements(env, data, bytes, 0);
	return (jint)n;
}

JNIEXPORT jint JNICALL Java_JalvaRa_H264VideoWansview_OutFrameData(JNIEnv *env, jclass cls, jbyteArray data)
{
	jsize cap = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	size_t n = ff_frame((unsigned char *)bytes, (size_t)cap);
	(*env)->ReleaseByteArrayElements(env, data, bytes, 0);
	return (jint)n;
}

JNIEXPORT jint JNICALL Java_JalvaRa_H264VideoWansview_init(JNIEnv *env, jclass cls)
{
	ff_reset();
	return 0;
}

JNIEXPORT jint JNICALL Java_JalvaRa_H264VideoWansview_finit(JNIEnv *env, jclass cls)
{
	ff_reset();
	return 0;
}

JNIEXPORT jint JNICALL Java_JalvaRa_H264VideoWansview_getWidth(JNIEnv *env, jclass cls)
{
	return ff_width();
}

JNIEXPORT jint JNICALL Java_JalvaRa_H264VideoWansview_getHeight(JNIEnv *env, jclass cls)
{
	return ff_height();
}
