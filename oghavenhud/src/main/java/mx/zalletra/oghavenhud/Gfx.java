package mx.zalletra.oghavenhud;

/** Drawing primitives and easing used by the whole HUD: rounded shapes built from 1px scanline
 *  rows with anti-aliased corner edges. */
final class Gfx {
  private Gfx() {}

  // ---------------------------------------------------------------- easing / helpers
  /** Ease-out cubic — snappy settle for UI interpolation. */
  static float easeOut(float t) { t = Karaoke.clamp01(t); float inv = 1f - t; return 1f - inv * inv * inv; }
  /** Ease-out with a small overshoot (panel pop-in). */
  static float easeOutBack(float t) {
    t = Karaoke.clamp01(t); float c = 1.70158f;
    // Equals 0 at t=0 and 1 at t=1, rising above 1 in between for the overshoot.
    return 1f + (c + 1f) * (float) Math.pow(t - 1f, 3) + c * (float) Math.pow(t - 1f, 2);
  }
  /** Framerate-independent exponential approach toward target. */
  static float approach(float cur, float target, float speed, float dt) {
    if (Float.isNaN(cur)) return target;
    // Moving by 1 - e^(-speed*dt) makes two half-length frames land where one full frame would.
    // Example: speed 10, dt 0.05 covers about 39% of the gap. A NaN start snaps straight to
    // target.
    return cur + (target - cur) * (1f - (float) Math.exp(-speed * dt));
  }

  /** Multiply an ARGB color's alpha by a 0..1 factor. */
  static int alpha(int color, float a) {
    // A zero alpha byte is read as fully opaque, so plain 0xRRGGBB colors work. Example:
    // alpha(0xFF0000, 0.5f) gives 0x80FF0000.
    int al = color >>> 24; if (al == 0) al = 0xFF;
    int na = Math.max(0, Math.min(255, Math.round(al * a)));
    return (na << 24) | (color & 0xFFFFFF);
  }
  static int mix(int c1, int c2, float t) { return Karaoke.mix(c1, c2, t); }

  /** Overlay-open progress (0..1, eased): instant in lite mode, a fast (~240 ms) ease otherwise. */
  static float openK(long openedAt) {
    if (OGHavenHud.lite) return 1f;
    float t = Math.min(1f, (System.currentTimeMillis() - openedAt) / 240f);
    // Cubic ease-out over 240 ms. Halfway (120 ms) already gives 0.875.
    return 1f - (1f - t) * (1f - t) * (1f - t);
  }
  /** Begin the centered "pop" transform that scales an overlay panel up from ~94% to 100% as k goes
   *  0→1. Must be paired with a {@code popMatrix()} after the panel is drawn. */
  static void openPush(net.minecraft.class_332 g, int w, int h, float k) {
    var mat = g.method_51448(); mat.pushMatrix();
    float s = 0.94f + 0.06f * k;
    // Offsetting by half the screen times (1 - s) keeps the scale centered. The extra (1 - k) * 10
    // slides the panel up 10px as it opens.
    mat.translate(w / 2f * (1f - s), h / 2f * (1f - s) + (1f - k) * 10f);
    mat.scale(s, s);
  }

  /* Horizontal distance from the edge to the rounded-rect border at vertical offset |py|
     (0..r from the top, or r-1..0 from the bottom), for radius r. Returns 0 in the straight middle. */
  private static float inset(float r, int py, int h) {
    float dy;
    if (py < r) dy = r - py - 0.5f;             // distance below the corner center (top corners)
    else if (py >= h - r) dy = py + 0.5f - (h - r); // below center (bottom corners)
    else return 0f;
    dy = Math.min(dy, r);
    // Circle equation for the corner arc. Example: r=4, py=0 gives dy=3.5 and inset 4 - sqrt(16 -
    // 12.25) ≈ 2.06. The row then fills from x+3, with one 94%-alpha pixel at x+2.
    return r - (float) Math.sqrt(Math.max(0f, r * r - dy * dy));
  }

  // ---------------------------------------------------------------- shapes
  /** Rounded rectangle with a vertical gradient (equal c1/c2 = flat) and AA'd corner edges. */
  static void round(net.minecraft.class_332 g, int x, int y, int w, int h, float r, int c1, int c2) {
    if (w <= 0 || h <= 0) return;
    // Radius is capped at half the shorter side so opposite corners never overlap. It is rounded
    // up to whole rows so a fractional radius still gets corner scanlines.
    float rad = Math.min(r, Math.min(w, h) / 2f);
    int ri = (int) Math.ceil(rad);
    int bot = h - ri;
    if (bot > ri) { // straight middle band
      // Band ends sample the same gradient positions (rows ri and bot-1) as the per-row colors, so
      // the band joins the corner rows seamlessly.
      int ct = c1 == c2 ? c1 : mix(c1, c2, h <= 1 ? 0f : (float) ri / (h - 1));
      int cb = c1 == c2 ? c1 : mix(c1, c2, h <= 1 ? 0f : (float) (bot - 1) / (h - 1));
      if (ct == cb) g.method_25294(x, y + ri, x + w, y + bot, ct);
      else g.method_25296(x, y + ri, x + w, y + bot, ct, cb);
    }
    for (int py = 0; py < h; py++) {
      // Jump to the last middle row so the loop's increment lands on the first bottom-corner row
      // (h - ri). The condition mirrors bot > ri, so rows are skipped only when the band above was
      // drawn.
      if (py == ri && (h - ri) > ri) { py = h - ri - 1; continue; } // middle band already drawn
      int c = (c1 == c2 ? c1 : mix(c1, c2, h <= 1 ? 0f : (float) py / (h - 1)));
      float f = inset(rad, py, h);
      int fc = (int) Math.ceil(f);
      float aa = fc - f;
      int lx1 = x + fc, rx1 = x + w - fc;
      if (rx1 > lx1) g.method_25294(lx1, y + py, rx1, y + py + 1, c); // full interior run
      // Coverage under 2% is not drawn. fc > 0 keeps the AA pixel inside the rect on rows with no
      // inset.
      if (aa > 0.02f && fc > 0) {                                    // partial outer AA pixels
        int ca = alpha(c, aa);
        g.method_25294(lx1 - 1, y + py, lx1, y + py + 1, ca);
        g.method_25294(rx1, y + py, rx1 + 1, y + py + 1, ca);
      }
    }
  }

  /** A cheap circle drawn in 3px rows, for soft backgrounds and glows. */
  static void softCircle(net.minecraft.class_332 g, int cx, int cy, int r, int col) {
    for (int dy = -r; dy < r; dy += 3) {
      // Each 3px strip takes its half-width from the circle at the strip's middle row.
      float rr = dy + 1.5f; int rw = (int) Math.sqrt(Math.max(0f, r * r - rr * rr));
      if (rw > 0) g.method_25294(cx - rw, cy + dy, cx + rw, cy + dy + 3, col);
    }
  }
  static void round(net.minecraft.class_332 g, int x, int y, int w, int h, float r, int c) {
    round(g, x, y, w, h, r, c, c);
  }
  /** Panel = 1px "backing" rounded rect behind a main rounded rect (a cheap border/drop shadow). */
  static void panel(net.minecraft.class_332 g, int x, int y, int w, int h, float r, int fill, int backing) {
    // Backing grows 1px on every side and 1 in radius so the border stays even around the corners.
    round(g, x - 1, y - 1, w + 2, h + 2, r + 1, backing);
    round(g, x, y, w, h, r, fill);
  }
  static void circle(net.minecraft.class_332 g, int cx, int cy, int r, int c) {
    round(g, cx - r, cy - r, r * 2, r * 2, r, c);
  }

  // ---------------------------------------------------------------- text / icons
  static void text(net.minecraft.class_332 g, net.minecraft.class_327 tr, String s,
                   float x, float y, float scale, int color, boolean shadow) {
    if ((color >>> 24) < 5) return; // effectively invisible: skip
    var mat = g.method_51448(); mat.pushMatrix();
    mat.translate(x, y); if (scale != 1f) mat.scale(scale, scale);
    g.method_51433(tr, s, 0, 0, color, shadow);
    mat.popMatrix();
  }
  static void textCentered(net.minecraft.class_332 g, net.minecraft.class_327 tr, String s,
                           float cx, float y, float scale, int color, boolean shadow) {
    text(g, tr, s, cx - tr.method_1727(s) * scale / 2f, y, scale, color, shadow);
  }

  // ---------------------------------------------------------------- player icons (pure solid quads)
  static void play(net.minecraft.class_332 g, int x, int y, int s, int c) {
    for (int i = 0; i < s; i++) {
      // Row width follows a triangle peaking at 85% of s on the middle row, giving the arrow
      // shape.
      int w = Math.round(s * 0.85f * (1 - Math.abs(i + 0.5f - s / 2f) / (s / 2f)));
      if (w > 0) g.method_25294(x + 1, y + i, x + 1 + w, y + i + 1, c);
    }
  }
  static void pause(net.minecraft.class_332 g, int x, int y, int s, int c) {
    int w = Math.max(2, s / 3);
    g.method_25294(x + 1, y, x + 1 + w, y + s, c);
    g.method_25294(x + s - 1 - w, y, x + s - 1, y + s, c);
  }
  static void skip(net.minecraft.class_332 g, int x, int y, int s, int c, boolean prev) {
    int bar = Math.max(1, s / 6);
    for (int i = 0; i < s; i++) {
      int w = Math.round((s - bar - 1) * (1 - Math.abs(i + 0.5f - s / 2f) / (s / 2f)));
      if (w > 0) {
        if (prev) g.method_25294(x, y + i, x + w, y + i + 1, c);
        else g.method_25294(x + s - w, y + i, x + s, y + i + 1, c);
      }
    }
    if (prev) g.method_25294(x + s - bar, y, x + s, y + s, c);
    else g.method_25294(x, y, x + bar, y + s, c);
  }
  /** Animated "now playing" bars. */
  static void equalizer(net.minecraft.class_332 g, int x, int y, int size, int c, boolean playing) {
    double t = System.currentTimeMillis() / 1000.0;
    double[] speed = {7.1, 9.3, 6.2, 8.4};
    for (int i = 0; i < 4; i++) {
      double wave = 0.35 + 0.65 * Math.abs(Math.sin(t * speed[i] * 0.55 + i * 1.7));
      // Paused bars sit still at 25% height. Every bar is at least 2px tall.
      int h = Math.max(2, Math.round(size * (float) (playing ? wave : 0.25)));
      int bx = x + i * 3;
      g.method_25294(bx, y + size - h, bx + 2, y + size, c);
    }
  }

  static String time(double seconds) {
    if (seconds < 0 || Double.isNaN(seconds)) seconds = 0;
    int s = (int) seconds;
    // Whole seconds only. Example: 125.7 gives "2:05". Negative or NaN input shows "0:00".
    return (s / 60) + ":" + String.format("%02d", s % 60);
  }
}
