/*
 * Stand-in for the cloud service (a server that can't be had): its qiniu-style upload host under
 * /up, as the served qiniu-android-sdk's UploadManager.put calls it.
 *   Form upload (files up to putThreshhold): POST /up, multipart fields token, [key], crc32,
 *   x:<name>..., file part "file".
 *   Resumable: POST /up/mkblk/<blockSize> (first chunk), /up/bput/<ctx>/<offset> (next chunks),
 *   each with "Authorization: UpToken <token>", replying {ctx, checksum, crc32, offset, host,
 *   expired_at}; then POST /up/mkfile/<size>[/key/<b64>][/mimeType/<b64>][/fname/<b64>][/x:<name>/<b64>]
 *   with the blocks' last ctx, comma-separated.
 * A stored file replies {"code":1,"msg":"ok","data":{"url":".../files/<key>","key":...}} (what the
 * bucket's callback gives the app); a token not issued by CloudStandIn or past its deadline gets
 * 401 {"error":"bad token"|"expired token"}, a crc32 mismatch 406, a bad ctx or size 400.
 */
package stub.cloud;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

final class CloudUpload {

    static final class Part {
        final String fileName;
        final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** A block being put together by mkblk/bput; its ctx changes with each chunk. */
    private static final class Block {
        final int size;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        String ctx;

        Block(int size) {
            this.size = size;
        }
    }

    private final CloudStandIn cloud;
    private final Map<String, Block> blocks = new HashMap<>();   // by current ctx
    private long nextBlock = 1, nextRequest = 1;

    CloudUpload(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    void handle(HttpExchange ex, String sub, byte[] body) throws IOException {
        String[] seg = sub.split("/");
        String op = seg.length > 1 ? seg[1] : "";
        if (op.isEmpty()) {
            form(ex, body);
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String error = cloud.tokenError(auth != null && auth.startsWith("UpToken ") ? auth.substring(8) : null);
        if (error != null) {
            reply(ex, 401, error(error));
        } else if (op.equals("mkblk") && seg.length == 3) {
            chunk(ex, null, parse(seg[2]), body);
        } else if (op.equals("bput") && seg.length == 4) {
            chunk(ex, seg[2], parse(seg[3]), body);
        } else if (op.equals("mkfile") && seg.length >= 3) {
            mkfile(ex, seg, body);
        } else {
            reply(ex, 404, error("no such operation"));
        }
    }

    private void form(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, Part> parts = type != null && type.startsWith("multipart/") ? multipart(type, body) : Map.of();
        Part file = parts.get("file");
        String error = cloud.tokenError(text(parts.get("token")));
        if (error != null) {
            reply(ex, 401, error(error));
        } else if (file == null) {
            reply(ex, 400, error("file not specified"));
        } else if (parts.containsKey("crc32") && parse(text(parts.get("crc32"))) != crc32(file.bytes)) {
            reply(ex, 406, error("crc32 not match"));
        } else {
            // Only the x:usercode variable reaches the stored file in this stub; any other x: form
            // field is parsed and then dropped, while the real host passes all custom variables on
            // to the callback.
            reply(ex, 200, stored(text(parts.get("key")), file.fileName, text(parts.get("x:usercode")), file.bytes));
        }
    }

    private void chunk(HttpExchange ex, String ctx, long offset, byte[] body) throws IOException {
        JsonObject o;
        int status = 200;
        synchronized (this) {
            // A mkblk block size is taken as given, with no upper limit; the real upload host caps
            // a block at 4 MB.
            Block b = ctx == null ? new Block((int) offset) : blocks.remove(ctx);
            if (b == null || (ctx != null && offset != b.data.size()) || b.data.size() + body.length > b.size) {
                if (b != null && ctx != null) blocks.put(ctx, b);
                status = 400;
                o = error("invalid ctx or offset");
            } else {
                b.data.write(body, 0, body.length);
                // The ctx is built from a counter and the block's length, and is valid only while
                // this object keeps it in its map; the real host returns an opaque ctx string
                // instead.
                b.ctx = "blk" + nextBlock++ + "." + b.data.size();
                blocks.put(b.ctx, b);
                o = new JsonObject();
                o.addProperty("ctx", b.ctx);
                o.addProperty("checksum", sha1(body));
                o.addProperty("crc32", crc32(body));
                o.addProperty("offset", b.data.size());
                o.addProperty("host", cloud.baseUrl() + CloudStandIn.UP.substring(1));
                o.addProperty("expired_at", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
            }
        }
        reply(ex, status, o);
    }

    private void mkfile(HttpExchange ex, String[] seg, byte[] body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (int i = 3; i + 1 < seg.length; i += 2) {
            fields.put(seg[i], new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        synchronized (this) {
            List<Block> used = new ArrayList<>();
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                Block b = blocks.get(ctx.trim());
                if (b == null || b.data.size() != b.size) {
                    reply(ex, 400, error("invalid ctx"));
                    return;
                }
                used.add(b);
                whole.writeBytes(b.data.toByteArray());
            }
            if (whole.size() != parse(seg[2])) {
                reply(ex, 400, error("file size does not match"));
                return;
            }
            for (Block b : used) blocks.remove(b.ctx);
        }
        // Only the key, fname and x:usercode path fields are used here; a mimeType segment and any
        // other x: variable are decoded and then ignored, while the real host records the mimeType
        // it is given.
        reply(ex, 200, stored(fields.get("key"), fields.get("fname"), fields.get("x:usercode"), whole.toByteArray()));
    }

    private JsonObject stored(String key, String fileName, String usercode, byte[] bytes) {
        String url = cloud.store(key, fileName, usercode, bytes);
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        data.addProperty("key", url.substring(url.lastIndexOf('/') + 1));
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o;
    }

    private void reply(HttpExchange ex, int status, JsonObject o) throws IOException {
        String reqId;
        synchronized (this) {
            reqId = "stand-in-" + nextRequest++;
        }
        CloudStandIn.send(ex, status, CloudStandIn.JSON, o.toString().getBytes(StandardCharsets.UTF_8),
                Map.of("X-Reqid", reqId));
    }

    private static JsonObject error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error", text);
        return o;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String text(Part p) {
        return p == null ? null : new String(p.bytes, StandardCharsets.UTF_8);
    }

    private static long crc32(byte[] b) {
        CRC32 crc = new CRC32();
        crc.update(b);
        return crc.getValue();
    }

    private static String sha1(byte[] b) {
        try {
            return Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** The parts of a multipart/form-data body by name. */
    static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return parts;
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(headers), fileName = FILE_NAME.matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new Part(fileName.find() ? fileName.group(1) : null,
                        Arrays.copyOfRange(body, headersEnd + blank.length, next - 2)));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
