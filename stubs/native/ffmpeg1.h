/* Stand-in decoder of the camera stand-in's stream; see ffmpeg1.c. */
#include <stddef.h>

void ff_reset(void);
int ff_pack(const unsigned char *data, size_t len);
size_t ff_frame(unsigned char *out, size_t cap);
int ff_width(void);
int ff_height(void);
size_t ff_audio(unsigned char *out, size_t cap);
