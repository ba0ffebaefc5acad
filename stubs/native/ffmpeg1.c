/*
 * Stand-in for the camera's decoder library (ffmpeg1): it takes the stream of the camera stand-in
 * (stubs/java/stubs/CameraServer.java) and keeps its last whole picture and its sound. The stream
 * is an HTTP header, then chunks: "VFRM", width and height (2 bytes each),
 * length (4 bytes), that many bytes of ARGB pixels; or "AUD0", length (4 bytes), that many bytes
 * of 16-bit little-endian PCM, as AudioTrack plays it. The other numbers are big-endian. Bytes
 * before a chunk's mark (the header, or the rest of a chunk cut by a reset) are skipped.
 */
#include <stdlib.h>
#include <string.h>
#include "ffmpeg1.h"

#define AUDIO_MAX (64 * 1024)

static unsigned char *in_buf;
static size_t in_len, in_cap;
static unsigned char *frame;
static size_t frame_len;
static int frame_w, frame_h;
static unsigned char audio[AUDIO_MAX];
static size_t audio_len;

static unsigned int be(const unsigned char *p, int n)
{
	unsigned int v = 0;
	for (int i = 0; i < n; i++)
		v = (v << 8) | p[i];
	return v;
}

void ff_reset(void)
{
	free(in_buf);
	free(frame);
	in_buf = frame = NULL;
	in_len = in_cap = frame_len = audio_len = 0;
	frame_w = frame_h = 0;
}

static size_t parse_chunk(void)
{
	if (in_len >= 12 && !memcmp(in_buf, "VFRM", 4)) {
		size_t len = be(in_buf + 8, 4);
		if (in_len < 12 + len)
			return 0;
		unsigned char *copy = malloc(len);
		if (copy) {
			memcpy(copy, in_buf + 12, len);
			free(frame);
			frame = copy;
			frame_len = len;
			frame_w = be(in_buf + 4, 2);
			frame_h = be(in_buf + 6, 2);
		}
		return 12 + len;
	}
	if (in_len >= 8 && !memcmp(in_buf, "AUD0", 4)) {
		size_t len = be(in_buf + 4, 4);
		if (in_len < 8 + len)
			return 0;
		if (audio_len + len > AUDIO_MAX)
			audio_len = 0;
		if (len <= AUDIO_MAX) {
			memcpy(audio + audio_len, in_buf + 8, len);
			audio_len += len;
		}
		return 8 + len;
	}
	if (in_len < 4 || !memcmp(in_buf, "VFRM", 4) || !memcmp(in_buf, "AUD0", 4))
		return 0;
	size_t skip = 1; /* not a chunk's mark: skip to the next byte that may start one */
	while (skip < in_len && in_buf[skip] != 'V' && in_buf[skip] != 'A')
		skip++;
	return skip;
}

int ff_pack(const unsigned char *data, size_t len)
{
	if (in_len + len > in_cap) {
		size_t cap = (in_len + len) * 2;
		unsigned char *grown = realloc(in_buf, cap);
		if (!grown)
			return -1;
		in_buf = grown;
		in_cap = cap;
	}
	memcpy(in_buf + in_len, data, len);
	in_len += len;
	size_t used;
	while (in_len > 0 && (used = parse_chunk()) > 0) {
		memmove(in_buf, in_buf + used, in_len - used);
		in_len -= used;
	}
	return (int)len;
}

size_t ff_frame(unsigned char *out, size_t cap)
{
	if (!frame || frame_len > cap)
		return 0;
	memcpy(out, frame, frame_len);
	return frame_len;
}

int ff_width(void) { return frame_w; }

int ff_height(void) { return frame_h; }

size_t ff_audio(unsigned char *out, size_t cap)
{
	size_t n = audio_len < cap ? audio_len : cap;
	memcpy(out, audio, n);
	memmove(audio, audio + n, audio_len - n);
	audio_len -= n;
	return n;
}
