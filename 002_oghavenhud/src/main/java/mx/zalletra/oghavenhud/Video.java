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

/**
 * Vídeo superpuesto al HUD. Un JSON oghaven-video.json indica título/estado y el archivo
 * de fotogramas; aquí mapeamos ese archivo y subimos el último fotograma a una textura.
 * Defensivo: cualquier error desactiva el widget sin tocar el juego.
 */
final class Video {
    private Video() {}

    static final class_2960 ID = class_2960.method_60655("oghavenhud", "video");
    static final int HEADER = 32;
    static boolean active = false;
    static boolean broken = false;
    static String title = "", kind = "", file = "";
    static long infoStamp = -1;
    static MappedByteBuffer buffer;
    static FileChannel channel;
    static int lastSeq = -1, frameW = 0, frameH = 0;
    static long lastFrameAt = 0;
    static class_1011 image;
    static class_1043 texture;

    /** Lee el JSON del puente (con caché por fecha) para saber qué reproducir. */
    static void poll() {
        try {
            Path info = OGHavenHud.configFile.resolveSibling("oghaven-video.json");
            if (!Files.exists(info)) { active = false; return; }
            long stamp = Files.getLastModifiedTime(info).toMillis();
            // The JSON is parsed again only when its modification time changes.
            if (stamp == infoStamp) return;
            infoStamp = stamp;
            JsonObject o = JsonParser.parseString(Files.readString(info)).getAsJsonObject();
            active = o.has("active") && o.get("active").getAsBoolean();
            title = o.has("title") ? o.get("title").getAsString() : "";
            kind = o.has("kind") ? o.get("kind").getAsString() : "";
            String f = o.has("file") ? o.get("file").getAsString() : "";
            if (!f.equals(file)) {
                file = f;
                close();
                if (!file.isEmpty() && Files.exists(Path.of(file))) {
                    channel = FileChannel.open(Path.of(file), StandardOpenOption.READ);
                    buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                    // Little-endian, so getInt reads the header fields and BGRA pixels in the
                    // writer's byte order.
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                }
            }
        } catch (Throwable t) {
            active = false; // cualquier error -> widget inactivo
        }
    }

    static void close() {
        try { if (channel != null) channel.close(); } catch (Exception ignored) {}
        channel = null; buffer = null;
    }

    /** Sube el último fotograma a la textura; devuelve true si hay imagen válida. */
    static boolean update() {
        if (broken || buffer == null || !active) {
            // When inactive or broken, the last texture keeps showing for 3 seconds after the most
            // recent frame.
            return texture != null && System.currentTimeMillis() - lastFrameAt < 3000;
        }
        try {
            // Frames must start with the bytes 'O','G','V'. Anything else is treated as no frame,
            // without marking the widget broken.
            if (buffer.get(0) != 'O' || buffer.get(1) != 'G' || buffer.get(2) != 'V') return false;
            int seq = buffer.getInt(4);
            int w = buffer.getInt(8), h = buffer.getInt(12);
            // The size cap keeps the copy bounded. At 1280x720 the pixels take 1280*720*4 =
            // 3,686,400 bytes after the 32-byte header.
            if (w <= 0 || h <= 0 || w > 1280 || h > 720) return false;
            // An unchanged sequence number means the writer has not published a new frame, so the
            // existing texture is reused.
            if (seq == lastSeq) return texture != null; // sin fotograma nuevo
            // The image and texture are rebuilt and re-registered under ID only when the frame
            // size changes.
            if (image == null || w != frameW || h != frameH) {
                frameW = w; frameH = h;
                image = new class_1011(w, h, false);
                texture = new class_1043(() -> "oghavenhud video", image);
                class_310.method_1551().method_1531().method_4616(ID, texture);
            }
            // Copia los píxeles tras la cabecera forzando alfa opaco.
            int off = HEADER;
            for (int y = 0; y < h; y++) {
                // Rows are packed with no padding, 4 bytes per pixel. With w=320, row 2 starts at
                // 32 + 2*320*4 = 2592.
                int rowOff = off + y * w * 4;
                for (int x = 0; x < w; x++) {
                    int bgra = buffer.getInt(rowOff + x * 4);
                    // The source alpha is ignored and every pixel is made fully opaque.
                    // Transparency comes only from the opacity setting in draw.
                    image.method_61941(x, y, 0xFF000000 | bgra);
                }
            }
            texture.method_4524();
            lastSeq = seq;
            lastFrameAt = System.currentTimeMillis();
            return true;
        } catch (Throwable t) {
            // Once set, broken is never cleared here, so every later call takes the early return.
            broken = true;
            System.err.println("[OGHaven HUD] Video desactivado: " + t);
            return false;
        }
    }

    static void draw(String wid) {
        class_332 ctx = OGHavenHud.ctx;
        class_327 tr = OGHavenHud.tr;
        boolean have = update();
        Theme th = Theme.get(OGHavenHud.theme);
        int w = Math.round(Modules.f("video", "width"));
        // The height follows the frame's aspect ratio. For example, w=320 with 1280x720 gives 180.
        // Without a frame it falls back to 16:9.
        int h = have && frameW > 0 ? Math.round(w * (float) frameH / frameW) : w * 9 / 16;
        boolean showTitle = Modules.b("video", "title") && have && !title.isEmpty();
        int total = h + (showTitle ? 12 : 0);
        int x = OGHavenHud.px(wid, w), y = OGHavenHud.py(wid, total);
        // The rectangle is recorded even when nothing is drawn below.
        OGHavenHud.rects.put(wid, new int[]{x, y, w, total});

        if (!have) {
            if (!OGHavenHud.editing) return; // fuera del modo edición no se dibuja nada
            ctx.method_25294(x, y, x + w, y + h, 0xB0101014);
            Gfx.textCentered(ctx, tr, "▶ Video", x + w / 2f, y + h / 2f - 8, 1f, 0xFFFFFFFF, false);
            Gfx.textCentered(ctx, tr, "Pon YouTube en Imagen en imagen", x + w / 2f, y + h / 2f + 4, 0.6f, 0xFFAAB0BC, false);
            return;
        }
        int border = Modules.i("video", "border");
        if (Modules.b("video", "shadow"))
            ctx.method_25294(x + 2, y + 2, x + w + 2, y + h + 2, 0x60000000);
        if (border > 0) {
            int c = border == 1 ? 0xC0FFFFFF : border == 2 ? th.highlight : Beat.barColor(2, 0, 1, 0, th);
            ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, c);
        }
        // Vídeo reescalado al tamaño del widget.
        int alpha = Math.max(0, Math.min(255, Math.round(Modules.f("video", "opacity") * 255)));
        ctx.method_25293(class_10799.field_56883, ID, x, y, 0f, 0f, w, h,
                frameW, frameH, frameW, frameH, (alpha << 24) | 0xFFFFFF);
        if (showTitle) {
            ctx.method_25294(x, y + h, x + w, y + h + 12, 0xC0101014);
            Gfx.text(ctx, tr, MusicScreen.fit(tr, title, w - 6, 0.7f), x + 3, y + h + 3, 0.7f, 0xFFE8E8EC, false);
        }
    }
}
