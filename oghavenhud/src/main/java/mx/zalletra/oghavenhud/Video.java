/*
 * Shows video frames that another process writes into a memory-mapped file as a HUD texture.
 * poll() rereads oghaven-video.json when its modification time changes, taking the active flag,
 * title, kind and frame file path, and remaps the file when the path changes. draw() calls
 * update(), which checks the header, copies at most one new frame into img and uploads tex. It
 * then sizes, places and paints the box. reportWant() writes the wanted width in device pixels to
 * a sibling JSON, at most once per second.
 */
package mx.zalletra.oghavenhud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

final class Video {
    private Video() {}

    static final class_2960 ID = class_2960.method_60655("oghavenhud", "video");
    /**
     * HEADER bytes come before frame data; SLOT is one 1280x720 frame at 4 bytes per pixel, so
     * slot 1 starts at HEADER + SLOT.
     */
    static final int HEADER = 32, SLOT = 1280 * 720 * 4;
    static int wantSent = -1; static long wantAt; // anuncia el ancho deseado en píxeles reales
    /**
     * broken is set on any exception in update() and is never cleared here; update() then only
     * reports the cached texture.
     */
    static boolean active, broken;
    static String title = "", kind = "", file = "";
    static long infoStamp = -1;
    static MappedByteBuffer buf;
    static FileChannel ch;
    static int lastSeq = -1, w, h;
    static long lastFrameAt; // momento del último cuadro válido
    static class_1011 img; static class_1043 tex;

    static void poll() {
        try {
            Path info = OGHavenHud.configFile.resolveSibling("oghaven-video.json");
            if (!Files.exists(info)) { active = false; return; }
            long stamp = Files.getLastModifiedTime(info).toMillis();
            // infoStamp = -1 elsewhere forces the next call to reread.
            if (stamp == infoStamp) return;
            infoStamp = stamp;
            JsonObject o = JsonParser.parseString(Files.readString(info)).getAsJsonObject();
            active = o.has("active") && o.get("active").getAsBoolean();
            title = o.has("title") ? o.get("title").getAsString() : "";
            kind = o.has("kind") ? o.get("kind").getAsString() : "";
            String f = o.has("file") ? o.get("file").getAsString() : "";
            // The old mapping is closed first; an empty or missing path leaves buf null, so
            // update() returns early.
            if (!f.equals(file)) {
                file = f; close();
                if (!f.isEmpty() && Files.exists(Path.of(f))) {
                    ch = FileChannel.open(Path.of(f), StandardOpenOption.READ);
                    // Maps the file at its current size; the capacity check in update() guards
                    // frames that do not fit.
                    buf = ch.map(FileChannel.MapMode.READ_ONLY, 0, ch.size());
                    buf.order(ByteOrder.LITTLE_ENDIAN);
                }
                // A frame file that does not exist yet is tried again on the next poll.
                if (buf == null && !f.isEmpty()) { file = ""; infoStamp = -1; }
            }
        } catch (Throwable t) { active = false; }
    }

    static void close() {
        try { if (ch != null) ch.close(); } catch (Exception ignored) {}
        ch = null; buf = null;
    }

    /** Copia el último cuadro válido a la textura. Nunca más de un cuadro por llamada. */
    static boolean update() {
        // Without a mapping or while inactive, the last texture still counts as shown for 3 s
        // after the last good frame.
        if (broken || buf == null || !active) return tex != null && System.currentTimeMillis() - lastFrameAt < 3000;
        try {
            // Header as read, little-endian: bytes 0–2 'OGV', byte 3 version, int 4 sequence, ints
            // 8 and 12 width and height, int 16 slot when the version is '2'.
            if (buf.get(0) != 'O' || buf.get(1) != 'G' || buf.get(2) != 'V') return false;
            int seq = buf.getInt(4), fw = buf.getInt(8), fh = buf.getInt(12);
            if (fw <= 0 || fh <= 0 || fw > 1280 || fh > 720) return false;
            if (seq == lastSeq) return tex != null;
            // Version '2' uses the low bit of the int at 16 to pick between two slots; otherwise
            // slot 0.
            int slot = buf.get(3) == '2' ? (buf.getInt(16) & 1) : 0;
            int off = HEADER + slot * SLOT;
            // Clearing file and infoStamp makes the next poll() reread the info and remap the
            // file.
            if (off + fw * fh * 4 > buf.capacity()) { file = ""; infoStamp = -1; return tex != null; } // fuerza releer la info y el archivo
            // A size change recreates the image and texture and registers them under ID again.
            if (img == null || fw != w || fh != h) {
                w = fw; h = fh;
                img = new class_1011(fw, fh, false);
                tex = new class_1043(() -> "oghavenhud video", img);
                class_310.method_1551().method_1531().method_4616(ID, tex);
            }
            // Row-major copy, 4 bytes per pixel; the OR forces the top byte to 0xFF.
            for (int y = 0; y < fh; y++) {
                int row = off + y * fw * 4;
                for (int x = 0; x < fw; x++) {
                    int bgr = buf.getInt(row + x * 4);
                    img.method_61941(x, y, 0xFF000000 | bgr); // alfa siempre opaco
                }
            }
            // Si llegaron dos o más cuadros nuevos durante la copia, la imagen puede estar mezclada: no se sube.
            if (buf.getInt(4) - seq >= 2) return tex != null;
            tex.method_4524();
            // lastSeq moves only after an upload, so a skipped mixed frame is copied again on the
            // next call.
            lastSeq = seq; lastFrameAt = System.currentTimeMillis();
            return true;
        } catch (Throwable t) { broken = true; System.err.println("[OGHaven HUD] Video desactivado: " + t); return false; }
    }

    /**
     * px is scaled by the window's scale factor, e.g. 200 at scale 2 sends 400; repeats and writes
     * within 1 s are skipped.
     */
    static void reportWant(int px) {
        try {
            int dev = Math.round((float) px * class_310.method_1551().method_22683().method_4495());
            long now = System.currentTimeMillis();
            if (dev == wantSent || now - wantAt < 1000) return;
            wantSent = dev; wantAt = now;
            Files.writeString(OGHavenHud.configFile.resolveSibling("oghaven-video-want.json"), "{\"w\":" + dev + "}");
        } catch (Throwable ignored) {}
    }

    static void draw(String key) {
        class_332 ctx = OGHavenHud.ctx; class_327 tr = OGHavenHud.tr;
        boolean hasFrame = update();
        Theme th = Theme.get(OGHavenHud.theme);
        int vw = Math.round(Modules.f("video", "width"));
        // El alto sale del aspecto real del cuadro.
        int vh = hasFrame && w > 0 ? Math.round(vw * (float) h / w) : vw * 9 / 16;
        reportWant(vw);
        boolean bar = Modules.b("video", "title") && hasFrame && !title.isEmpty();
        int total = vh + (bar ? 12 : 0);
        // rects stores x, y, width and total height including the title bar under key.
        int x = OGHavenHud.px(key, vw), y = OGHavenHud.py(key, total);
        OGHavenHud.rects.put(key, new int[]{x, y, vw, total});

        if (!hasFrame) { // en el editor se ve la caja para arrastrarlo
            if (!OGHavenHud.editing) { return; }
            ctx.method_25294(x, y, x + vw, y + vh, 0xB0101014);
            Gfx.textCentered(ctx, tr, "\u25b6 Video", x + vw / 2f, y + vh / 2f - 8, 1f, 0xFFFFFFFF, false);
            Gfx.textCentered(ctx, tr, "Pon YouTube en Imagen en imagen", x + vw / 2f, y + vh / 2f + 4, 0.6f, 0xFFAAB0BC, false);
            return;
        }
        int border = Modules.i("video", "border");
        if (Modules.b("video", "shadow")) ctx.method_25294(x + 2, y + 2, x + vw + 2, y + vh + 2, 0x60000000);
        // Border 1 is white, 2 the theme highlight, any other positive value Beat.barColor.
        if (border > 0) ctx.method_25294(x - 1, y - 1, x + vw + 1, y + vh + 1,
                border == 1 ? 0xC0FFFFFF : border == 2 ? th.highlight : Beat.barColor(2, 0, 1, 0.0F, th));
        // Se tinta con la opacidad configurada.
        int opacity = Math.max(0, Math.min(255, Math.round(255 * Modules.f("video", "opacity"))));
        // Alpha comes from opacity, e.g. 0.5 gives 128, with white RGB; the whole w×h texture is
        // scaled into vw×vh.
        ctx.method_25293(class_10799.field_56883, ID,
                x, y, 0.0F, 0.0F, vw, vh, w, h, w, h, (opacity << 24) | 0xFFFFFF);
        if (bar) {
            // A 12 px title bar under the frame, with the title fitted to vw - 6.
            ctx.method_25294(x, y + vh, x + vw, y + vh + 12, 0xC0101014);
            Gfx.text(ctx, tr, MusicScreen.fit(tr, title, vw - 6, 0.7f), x + 3, y + vh + 3, 0.7f, 0xFFE8E8EC, false);
        }
    }
}
