// Stand-in for the native library page_detection (filled in by the natives work).
