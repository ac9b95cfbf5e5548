// Stands in for Aliyun OSS: the object calls the OSS Android SDK makes against the voucher's endpoint (PutObject,
// InitiateMultipartUpload, UploadPart, ListParts, CompleteMultipartUpload, AbortMultipartUpload, GET/HEAD/DELETE object).
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Oss {
    private Oss() { }

    static class Upload { String key; final TreeMap<Integer, byte[]> parts = new TreeMap<>(); }

    private static final Pattern PART = Pattern.compile("<PartNumber>(\\d+)</PartNumber>\\s*<ETag>\"?([^<\"]*)\"?</ETag>");

    static void handle(Backend b, HttpExchange ex) throws IOException {
        // On an IP endpoint the SDK sends "//<key>", which the JDK reads as an authority: put it back.
        String raw = (ex.getRequestURI().getRawAuthority() == null ? "" : "/" + ex.getRequestURI().getRawAuthority()) + ex.getRequestURI().getRawPath();
        String method = ex.getRequestMethod(), path = URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8").replaceFirst("^/+", "");
        String key = path.startsWith(Backend.BUCKET + "/") ? path.substring(Backend.BUCKET.length() + 1) : path;
        Map<String, String> q = new HashMap<>();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) for (String kv : rawQuery.split("&")) {
            int eq = kv.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        ex.getResponseHeaders().set("x-oss-request-id", b.hex(12));
        byte[] body = Backend.body(ex);
        synchronized (b) {
            if (method.equals("GET") && !q.containsKey("uploadId") || method.equals("HEAD")) {
                byte[] data = b.objects.get(key);
                if (data == null) { error(ex, 404, "NoSuchKey", "The specified key does not exist."); return; }
                ex.getResponseHeaders().set("ETag", etag(data));
                // Last-Modified is the time of this request, not the time the object was written,
                // as OSS returns it.
                ex.getResponseHeaders().set("Last-Modified", rfc822(new Date()));
                if (method.equals("HEAD")) ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                Backend.send(ex, 200, key.endsWith(".png") ? "image/png" : key.endsWith(".jpg") || key.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream", data);
                return;
            }
            String denied = denied(b, ex);
            if (denied != null) { error(ex, 403, denied, "The request is not authorized."); return; }
            if (key.isEmpty()) { error(ex, 400, "InvalidObjectName", "The object name is empty."); return; }
            Upload up = q.containsKey("uploadId") ? b.uploads.get(q.get("uploadId")) : null;
            if (q.containsKey("uploadId") && (up == null || !up.key.equals(key))) { error(ex, 404, "NoSuchUpload", "The specified upload does not exist."); return; }
            if (method.equals("PUT") && up == null) {
                b.objects.put(key, body);
                ex.getResponseHeaders().set("ETag", etag(body));
                Backend.send(ex, 200, null, null);
            } else if (method.equals("POST") && q.containsKey("uploads")) {
                up = new Upload();
                up.key = key;
                String id = b.hex(16).toUpperCase();
                b.uploads.put(id, up);
                xml(ex, 200, "<InitiateMultipartUploadResult><Bucket>" + Backend.BUCKET + "</Bucket><Key>" + key + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
            } else if (method.equals("PUT")) {
                int n = Backend.num(q.containsKey("partNumber") ? q.get("partNumber") : "");
                if (n < 1 || n > 10000) { error(ex, 400, "InvalidArgument", "Part number must be between 1 and 10000."); return; }
                up.parts.put(n, body);
                ex.getResponseHeaders().set("ETag", etag(body));
                Backend.send(ex, 200, null, null);
            } else if (method.equals("GET")) {
                // The part list is never paged: IsTruncated is always false whatever the part
                // count, while OSS limits one listing to max-parts entries, 1000 by default.
                StringBuilder x = new StringBuilder("<ListPartsResult><Bucket>" + Backend.BUCKET + "</Bucket><Key>" + key + "</Key><UploadId>" + q.get("uploadId")
                        + "</UploadId><PartNumberMarker>0</PartNumberMarker><NextPartNumberMarker>" + (up.parts.isEmpty() ? 0 : up.parts.lastKey())
                        + "</NextPartNumberMarker><MaxParts>1000</MaxParts><IsTruncated>false</IsTruncated>");
                for (Map.Entry<Integer, byte[]> e : up.parts.entrySet())
                    x.append("<Part><PartNumber>").append(e.getKey()).append("</PartNumber><LastModified>").append(iso(new Date())).append("</LastModified><ETag>")
                            .append(etag(e.getValue())).append("</ETag><Size>").append(e.getValue().length).append("</Size></Part>");
                xml(ex, 200, x.append("</ListPartsResult>").toString());
            } else if (method.equals("POST")) {
                // Part sizes are not checked, unlike OSS, which rejects completion with
                // EntityTooSmall when a part other than the last is below its minimum size.
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                Matcher m = PART.matcher(new String(body, "UTF-8"));
                int last = 0;
                while (m.find()) {
                    int n = Integer.parseInt(m.group(1));
                    byte[] part = up.parts.get(n);
                    if (part == null || n <= last || !etag(part).equals("\"" + m.group(2) + "\"")) { error(ex, 400, "InvalidPart", "Part " + n + " is missing or its ETag does not match."); return; }
                    all.write(part);
                    last = n;
                }
                if (last == 0) { error(ex, 400, "MalformedXML", "No parts were listed."); return; }
                byte[] data = all.toByteArray();
                b.objects.put(key, data);
                b.uploads.remove(q.get("uploadId"));
                // The ETag here is the MD5 of the whole assembled object; OSS gives a multipart
                // object an ETag that is not the MD5 of its content.
                xml(ex, 200, "<CompleteMultipartUploadResult><Location>" + b.url() + "/" + Backend.BUCKET + "/" + key + "</Location><Bucket>" + Backend.BUCKET
                        + "</Bucket><Key>" + key + "</Key><ETag>" + etag(data) + "</ETag></CompleteMultipartUploadResult>");
            } else if (method.equals("DELETE")) {
                if (up != null) b.uploads.remove(q.get("uploadId")); else b.objects.remove(key);
                Backend.send(ex, 204, null, null);
            } else error(ex, 405, "MethodNotAllowed", "The specified method is not allowed.");
        }
    }

    /** Writes need a live voucher from tool/assumeRole: "Authorization: OSS <AccessKeyId>:<signature>" and its security token. */
    private static String denied(Backend b, HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0) return "AccessDenied";
        // Only the AccessKeyId and the security token are checked here; the signature after the
        // colon is never verified, whereas OSS rejects a request whose signature does not match
        // with SignatureDoesNotMatch.
        String[] v = b.vouchers.get(auth.substring(4, auth.indexOf(':')));
        if (v == null) return "InvalidAccessKeyId";
        if (!v[1].equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))) return "InvalidSecurityToken";
        if (Backend.now() > Long.parseLong(v[2])) return "SecurityTokenExpired";
        return null;
    }

    private static void error(HttpExchange ex, int status, String code, String msg) throws IOException {
        xml(ex, status, "<Error><Code>" + code + "</Code><Message>" + msg + "</Message><RequestId>" + ex.getResponseHeaders().getFirst("x-oss-request-id")
                + "</RequestId><HostId>" + Backend.BUCKET + "</HostId></Error>");
    }

    private static void xml(HttpExchange ex, int status, String body) throws IOException {
        Backend.send(ex, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes("UTF-8"));
    }

    private static String etag(byte[] data) {
        try {
            StringBuilder h = new StringBuilder("\"");
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) h.append(String.format("%02X", x));
            return h.append('"').toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static String rfc822(Date d) { return format("EEE, dd MMM yyyy HH:mm:ss 'GMT'", d); }
    private static String iso(Date d) { return format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", d); }
    private static String format(String p, Date d) { SimpleDateFormat f = new SimpleDateFormat(p, Locale.US); f.setTimeZone(TimeZone.getTimeZone("GMT")); return f.format(d); }
}
