#!/usr/bin/env python3
"""png.py OUT W H RRGGBB SHAPE  -- writes a small solid placeholder PNG (shape: rect|circle|triangle)."""
import sys, zlib, struct
out, w, h, col, shape = sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), sys.argv[4], sys.argv[5]
r, g, b = int(col[0:2], 16), int(col[2:4], 16), int(col[4:6], 16)
rows = b''
for y in range(h):
    row = b'\0'
    for x in range(w):
        if shape == 'circle':
            inside = (x - w / 2 + .5) ** 2 + (y - h / 2 + .5) ** 2 <= (min(w, h) / 2) ** 2
        elif shape == 'triangle':
            inside = abs(x - w / 2 + .5) <= (y + 1) / 2
        else:
            inside = True
        row += bytes([r, g, b, 255]) if inside else b'\0\0\0\0'
    rows += row
def chunk(t, d):
    return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
png = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b'')
open(out, 'wb').write(png)
