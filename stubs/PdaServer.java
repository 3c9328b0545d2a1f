// Stand-in for the PDA server the app posts XML to (/PDAServicenew/PDAReqHandler.ashx, and
// /Pdaservicenewtest/PDAReqHandler.ashx for KeeperExtendedInfo), for local runs and tests.
// Its state lives in memory, seeded from a data file (default stubs/pda-data.properties);
// replies follow com.dallemex.datautils.XmlParser. Listens on 127.0.0.1, JDK only.
//   java stubs/PdaServer.java [port=8090] [dataFile=stubs/pda-data.properties]
//   in-process: HttpServer s = stubs.PdaServer.start(8090, Paths.get("stubs/pda-data.properties")); ... s.stop(0);
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class PdaServer {
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Map<Integer, String> TASK = Map.of(1, "问题核查", 2, "问题核实", 5, "问题处置", 8, "专项调查",
            9, "区级督查", 10, "通知消息", 90, "执行指令", 91, "查询指令");
    static final Map<String, String> UPLOAD = Map.of("0", "问题上报", "1", "问题核查", "2", "问题核实", "5", "问题处置",
            "6", "自发自处", "9", "工作日志", "10", "专项调查", "11", "区级督查", "16", "网格心声");
    static final Map<String, String> SOLVE = Map.of("0", "待接单", "1", "待处理", "2", "已处理", "3", "已退单",
            "12", "网格上推中", "13", "已上交");
    static final Map<String, String> ACT = Map.of("16", "接单", "21", "延期", "24", "处置", "26", "退单", "26B", "上推", "26C", "上交");

    /** A task handed to a keeper, or a case opened by an upload (type 0). */
    static class Case {
        String keeper, id, event, bc = "", sc = "", address = "", time = "", end = "", part = "", desc = "", status, kind;
        int type, info;
        double x, y;
        boolean pending;
        final List<String> steps = new ArrayList<>();
    }

    static class Media {
        String task, type, phase, time;
        byte[] data;
    }

    final Path dir;
    final Properties p = new Properties();
    final Map<String, String[]> keepers = new LinkedHashMap<>(); // SN -> password|name|permission|dept|rule|grid
    final Map<String, Case> cases = new LinkedHashMap<>();
    final Map<String, Media> media = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<String> events = new ArrayList<>(); // leaves, off duty, GPS counts, log writes
    int nextId;
    /** The instance the last start() made, whose state in-process tests read (events()). */
    public static PdaServer last;

    public static void main(String[] a) throws IOException {
        HttpServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8090,
                Paths.get(a.length > 1 ? a[1] : "stubs/pda-data.properties"));
        System.out.println("PDA stand-in: http://127.0.0.1:" + s.getAddress().getPort() + "/PDAServicenew/PDAReqHandler.ashx");
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port); stop it with stop(0). */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        PdaServer pda = last = new PdaServer(dataFile);
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/PDAServicenew/PDAReqHandler.ashx", pda::post);
        s.createContext("/Pdaservicenewtest/PDAReqHandler.ashx", pda::post);
        s.createContext("/update/", pda::get);
        s.start();
        return s;
    }

    PdaServer(Path dataFile) throws IOException {
        dir = dataFile.toAbsolutePath().getParent();
        try (java.io.Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            p.load(r);
        }
        nextId = Integer.parseInt(p.getProperty("next.id", "30001"));
        for (String key : new TreeSet<>(p.stringPropertyNames())) {
            String v = expand(p.getProperty(key)), name = key.substring(key.indexOf('.') + 1);
            if (key.startsWith("keeper.")) {
                keepers.put(name, v.split("\\|", 6));
            } else if (key.startsWith("task.")) {
                String[] t = v.split("\\|", 13);
                Case c = new Case();
                c.keeper = t[0]; c.id = t[1]; c.event = name; c.type = Integer.parseInt(t[2]);
                c.info = Integer.parseInt(t[3]); c.bc = t[4]; c.sc = t[5];
                c.x = Double.parseDouble(t[6]); c.y = Double.parseDouble(t[7]);
                c.address = t[8]; c.time = t[9]; c.end = t[10]; c.part = t[11]; c.desc = t[12];
                c.kind = TASK.get(c.type); c.status = "待处理"; c.pending = true;
                c.steps.add(c.time + " 平台 下发" + c.kind);
                cases.put(c.id, c);
            } else if (key.startsWith("media.")) {
                String[] m = v.split("\\|");
                media.put(name, media(m[0], m[1], m[2], now(), generated(m[1])));
            }
        }
    }

    /** Leaves, off duty, GPS counts and log writes that reached it, oldest first. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** "{+N}" / "{-N}" in the data file stand for now plus or minus N days. */
    static String expand(String v) {
        return Pattern.compile("\\{([+-]?\\d+)}").matcher(v)
                .replaceAll(r -> LocalDateTime.now().plusDays(Integer.parseInt(r.group(1))).format(FMT));
    }

    static String now() {
        return LocalDateTime.now().format(FMT);
    }

    /** Tiny media: a 16x16 JPEG for images (type 1), a silent AMR for sounds. */
    static byte[] generated(String type) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        if (type.equals("1")) {
            BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 256; i++) im.setRGB(i % 16, i / 16, 0x3366CC);
            ImageIO.write(im, "jpg", o);
        } else {
            o.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            for (int i = 0; i < 50; i++) o.write(0x7C);
        }
        return o.toByteArray();
    }

    static Media media(String task, String type, String phase, String time, byte[] data) {
        Media m = new Media();
        m.task = task; m.type = type; m.phase = phase; m.time = time; m.data = data;
        return m;
    }

    void post(HttpExchange x) throws IOException {
        try {
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body.trim().startsWith("&lt;")) body = unesc(body);
            Matcher t = Pattern.compile("<Req\\s+type=\"([^\"]*)\"").matcher(body);
            if (!"POST".equals(x.getRequestMethod()) || !t.find()) {
                send(x, 400, "text/plain", "expected a POST of <Req type=\"...\">");
                return;
            }
            Map<String, String> f = new HashMap<>();
            Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(body);
            while (m.find()) f.putIfAbsent(m.group(1), unesc(m.group(2)));
            String type = t.group(1), reply;
            synchronized (this) {
                reply = handle(type, f, body, x.getRequestHeaders().getFirst("Host"));
            }
            System.out.println(type + " " + f.getOrDefault("KeeperSN", "") + (reply == null ? " -> 404" : ""));
            if (reply == null) send(x, 404, "text/plain", "no such " + type + " item");
            else send(x, 200, "text/xml; charset=utf-8",
                    "<Res type=\"" + (type.equals("GetMediaGzip") ? "GetMedia" : type) + "\">" + reply + "</Res>");
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e));
        }
    }

    void get(HttpExchange x) throws IOException {
        byte[] b;
        synchronized (this) {
            b = files.get(x.getRequestURI().getPath().substring("/update/".length()));
        }
        if (b == null) {
            send(x, 404, "text/plain", "not offered");
            return;
        }
        x.getResponseHeaders().set("Content-Type", "application/octet-stream");
        x.sendResponseHeaders(200, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    static void send(HttpExchange x, int code, String type, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    /** Returns the children of the reply's Res, or null for 404 (unknown type, missing media). */
    String handle(String type, Map<String, String> f, String body, String host) throws Exception {
        String sn = f.getOrDefault("KeeperSN", "");
        String[] k = keepers.get(sn);
        StringBuilder sb = new StringBuilder();
        switch (type) {
            case "Login": {
                String err = k == null ? "账号不存在" : !k[0].equals(f.get("Password")) ? "密码错误" : null;
                return el("LoginResult", err == null ? "True" : "False") + el("ExpMsg", err == null ? "" : err)
                        + el("ServiceTime", now()) + el("KeeperName", err == null ? k[1] : "")
                        + (err != null ? "" : el("KeeperPermission", k[2]) + el("KeeperDeptCode", k[3])
                        + el("RuleID", k[4]) + el("DeptCode", k[3]));
            }
            case "CheckTime":
                return el("Time", now());
            case "OffDuty":
                if (k != null) events.add(now() + " " + sn + " 下班");
                return el("OffDutyResult", k != null ? "true" : "false");
            case "UpdatePwd": {
                String np = f.getOrDefault("NewPwd", "");
                String err = k == null ? "账号不存在" : !k[0].equals(f.get("Pwd")) ? "原密码错误" : np.isEmpty() ? "新密码不能为空" : null;
                if (err == null) k[0] = np;
                return el("Result", err == null ? "True" : "False") + el("Message", err == null ? "密码修改成功" : err);
            }
            case "GetTask":
            case "GetPDATask":
                for (Case c : cases.values()) {
                    if (c.pending && c.type > 0 && c.keeper.equals(sn) && (c.type == 5) == type.equals("GetPDATask")) {
                        sb.append("<Task>").append(el("TaskID", c.id)).append(el("EventID", c.event))
                                .append(el("TaskType", c.type)).append(el("InfoType", c.info)).append(el("BCCODE", c.bc))
                                .append(el("SCCODE", c.sc)).append(el("CoordX", c.x)).append(el("CoordY", c.y))
                                .append(el("TaskDescription", c.desc)).append(el("TaskTime", c.time))
                                .append(el("PartSN", c.part)).append(el("EndTime", c.end)).append(el("Address", c.address))
                                .append("<MediaFileList>").append(mediaList(c.id)).append("</MediaFileList></Task>");
                    }
                }
                return sb.toString();
            case "VerifyGetTask":
            case "VerifyGetPDATask": {
                int n = 0;
                for (String e : f.getOrDefault("EventID", "").split(",")) {
                    for (Case c : cases.values()) {
                        if (c.pending && c.keeper.equals(sn) && c.event.equals(e.trim())) {
                            c.pending = false;
                            n++;
                        }
                    }
                }
                return el("VerifyResult", n > 0 ? "True" : "False");
            }
            case "UploadText": {
                if (k == null) return "";
                String id = f.getOrDefault("TaskID", ""), kind = UPLOAD.getOrDefault(f.get("UploadType"), "上报");
                Case c = cases.get(id);
                if (c == null) {
                    c = new Case();
                    c.id = id.isEmpty() ? String.valueOf(nextId++) : id;
                    String ev = f.getOrDefault("EventID", "");
                    c.keeper = sn; c.event = ev.isEmpty() ? c.id : ev; c.kind = kind; c.status = "已上报";
                    c.bc = f.getOrDefault("BCCODE", ""); c.sc = f.getOrDefault("SCCODE", "");
                    c.address = f.getOrDefault("Address", ""); c.time = f.getOrDefault("UploadTime", now());
                    c.desc = f.getOrDefault("UploadText", "");
                    cases.put(c.id, c);
                } else {
                    c.status = "已办结";
                    c.pending = false;
                }
                c.steps.add(f.getOrDefault("UploadTime", now()) + " " + k[1] + " " + kind + ": " + f.getOrDefault("UploadText", ""));
                return el("TaskID", c.id);
            }
            case "UpLoadPDATask": {
                Case c = cases.get(f.getOrDefault("TaskID", ""));
                String code = f.getOrDefault("UploadText", "").split("@")[0];
                String[] d = c == null || c.type != 5 ? null : Arrays.stream(Arrays.copyOf(c.desc.split("@", -1), 8))
                        .map(s -> s == null ? "" : s).toArray(String[]::new);
                String err = k == null ? "账号不存在" : d == null ? "任务不存在" : act(d, sn, k, code);
                if (err == null) {
                    c.desc = String.join("@", d);
                    c.pending = true; // handed out again with its new state
                    if (code.equals("21") && !f.getOrDefault("DelayTime", "").isEmpty()) c.end = f.get("DelayTime");
                    c.steps.add(f.getOrDefault("UploadTime", now()) + " " + k[1] + " " + ACT.get(code) + ": " + f.get("UploadText"));
                }
                return el("Result", err == null ? "True" : "False") + el("Erorr", err == null ? "" : err)
                        + el("LockUser", d == null ? "" : d[0]);
            }
            case "UploadMediaAsync": {
                String name = f.getOrDefault("MediaFile", "");
                byte[] b;
                try {
                    b = Base64.getMimeDecoder().decode(f.getOrDefault("MediaContent", ""));
                } catch (IllegalArgumentException e) {
                    b = new byte[0];
                }
                boolean ok = b.length > 0 && !name.isEmpty() && !name.contains("/") && !name.contains("\\");
                if (ok) {
                    String ct = f.getOrDefault("CreateTime", "");
                    media.put(name, media(f.getOrDefault("TaskID", ""), name.matches("(?i).*\\.(jpe?g|png)") ? "1" : "2",
                            f.getOrDefault("UploadType", "0"), ct.isEmpty() ? now() : ct, b));
                }
                return el("UploadMediaResult", ok ? "True" : "False") + el("MediaFile", name);
            }
            case "GetMediaByTaskID":
                return "<MediaFileList>" + mediaList(f.getOrDefault("TaskID", "")) + "</MediaFileList>";
            case "GetMediaGzip": {
                String name = f.getOrDefault("MediaFile", "");
                Media m = media.get(name);
                return m == null ? null : el("MediaFile", name) + el("MediaExt", name.substring(name.lastIndexOf('.') + 1))
                        + el("MediaContent", Base64.getEncoder().encodeToString(m.data));
            }
            case "Query": {
                List<Case> rows = new ArrayList<>();
                List<String> cols = new ArrayList<>(List.of("案件编号", "案件类型", "案件状态", "地址"));
                boolean all = "1000".equals(f.get("QueryType"));
                if (all) {
                    cols.addAll(List.of("时间", "描述"));
                    for (Case c : cases.values()) if (c.keeper.equals(sn) && c.type < 90) rows.add(c);
                } else if ("1001".equals(f.get("QueryType")) && cases.containsKey(f.get("KeyWord"))) {
                    rows.add(cases.get(f.get("KeyWord")));
                    for (int i = 1; i <= rows.get(0).steps.size(); i++) cols.add("步骤" + i);
                }
                StringJoiner res = new StringJoiner(",", "[", "]");
                for (Case c : rows) {
                    List<String> v = new ArrayList<>(List.of(c.id, c.kind, status(c), c.address));
                    if (all) v.addAll(List.of(c.time, text(c)));
                    else v.addAll(c.steps);
                    StringJoiner o = new StringJoiner(",", "{", "}");
                    for (int i = 0; i < cols.size(); i++) o.add(js(cols.get(i)) + ":" + js(v.get(i)));
                    res.add(o.toString());
                }
                return el("ColumnName", rows.isEmpty() ? "" : cols.stream().map(PdaServer::js)
                        .collect(Collectors.joining(",", "[", "]"))) + el("Result", res);
            }
            case "UploadLeave": {
                boolean ok = k != null;
                try {
                    ok &= LocalDateTime.parse(f.getOrDefault("StartTime", ""), FMT)
                            .isBefore(LocalDateTime.parse(f.getOrDefault("EndTime", ""), FMT));
                } catch (RuntimeException e) {
                    ok = false;
                }
                if (ok) events.add(now() + " " + sn + " 请假 " + f.get("StartTime") + " ~ " + f.get("EndTime"));
                return el("Result", ok ? "True" : "False");
            }
            case "GridKeepers":
                return el("Result", k == null ? "" : keepers.entrySet().stream()
                        .filter(e -> e.getValue()[5].equals(k[5]) && !e.getKey().equals(sn))
                        .map(e -> e.getKey() + "," + e.getValue()[1]).collect(Collectors.joining(",")));
            case "Status": {
                int n = body.split("<XY>", -1).length - 1;
                events.add(now() + " " + sn + " GPS " + n);
                return el("Num", n);
            }
            case "LogWrite":
                events.add(now() + " " + sn + " log " + f.get("ReportType") + ": " + f.get("Content"));
                return el("Result", "True");
            case "VersionUpdate": {
                Matcher m = Pattern.compile("\"([012])\"\\s*:\\s*\"V?([^\"]*)\"").matcher(f.getOrDefault("VersionCode", ""));
                while (m.find()) {
                    String[] v = p.getProperty("version." + m.group(1), "").split("\\|", 2);
                    if (v.length < 2 || compare(v[0], m.group(2)) <= 0) continue;
                    boolean config = m.group(1).equals("1");
                    byte[] b = config ? zip(v[1]) : Files.isRegularFile(dir.resolve(v[1])) ? Files.readAllBytes(dir.resolve(v[1])) : null;
                    if (b == null) continue;
                    String name = config ? "config_" + v[0] + ".zip" : dir.resolve(v[1]).getFileName().toString();
                    files.put(name, b);
                    sb.append("<VersionInfo>").append(el("UpdateType", m.group(1))).append(el("VersionCode", v[0]))
                            .append(el("FileUrl", "http://" + (host == null ? "127.0.0.1" : host) + "/update/" + name))
                            .append(el("MD5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)))))
                            .append(el("Destination", "")).append(el("FileOperation", "")).append("</VersionInfo>");
                }
                return sb.toString();
            }
            case "KeeperExtendedInfo": {
                String e = p.getProperty("enterprise." + sn);
                if (e == null) return "";
                String[] c = e.split("\\|", 4);
                return "<Result>" + el("CompanyName", c[0]) + el("Address", c[1]) + el("X", c[2]) + el("Y", c[3]) + "</Result>";
            }
            default:
                return null;
        }
    }

    /** Applies a PDA action code to the fields lockUser@taskState@solveStatus@feedbackWay@sendInfo@mission@refund@postpone. */
    static String act(String[] d, String sn, String[] k, String code) {
        boolean mine = d[0].equals(sn), free = d[0].equals("0");
        if (!ACT.containsKey(code)) return "未知的操作码 " + code;
        if (d[2].matches("2|3|12|13")) return "任务" + SOLVE.get(d[2]) + "，不能再操作";
        if (!mine && !(free && code.matches("16|26|26B|26C"))) return free ? "请先接单" : "任务已被" + d[0] + "锁定";
        switch (code) {
            case "16": d[0] = sn; d[2] = "1"; return null;
            case "21": if (!d[7].equals("0")) return "该任务不可延期"; d[7] = "1"; return null;
            case "24": d[2] = "2"; return null;
            case "26": case "26B":
                if (!d[6].equals("0")) return code.equals("26") ? "该任务不可退单" : "该任务不可上推";
                d[2] = code.equals("26") ? "3" : "12"; return null;
            default: if (!k[3].equals("2004")) return "无上交权限"; d[0] = "99"; d[2] = "13"; return null; // 26C
        }
    }

    String mediaList(String task) {
        StringBuilder sb = new StringBuilder();
        media.forEach((name, m) -> {
            if (m.task.equals(task)) sb.append("<MediaFile type=\"").append(m.type).append("\" time=\"").append(m.time)
                    .append("\" phase=\"").append(m.phase).append("\">").append(esc(name)).append("</MediaFile>");
        });
        return sb.toString();
    }

    byte[] zip(String list) throws IOException {
        List<Path> in = new ArrayList<>();
        for (String s : list.split(",")) if (!s.isBlank() && Files.isRegularFile(dir.resolve(s.trim()))) in.add(dir.resolve(s.trim()));
        if (in.isEmpty()) return null;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            for (Path f : in) {
                z.putNextEntry(new ZipEntry("config/" + f.getFileName()));
                z.write(Files.readAllBytes(f));
            }
        }
        return bo.toByteArray();
    }

    static String status(Case c) {
        if (c.type != 5) return c.status;
        String s = c.desc.split("@", -1).length > 2 ? c.desc.split("@", -1)[2] : "";
        return SOLVE.getOrDefault(s, s);
    }

    static String text(Case c) {
        Matcher m = Pattern.compile("\"content\"\\s*:\\s*\"([^\"]*)\"").matcher(c.desc);
        String[] d = c.desc.split("@", -1);
        return c.type == 5 && d.length > 5 ? d[5] : m.find() ? m.group(1) : c.desc;
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(x, i), num(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    static int num(String[] v, int i) {
        String s = i < v.length ? v[i].replaceAll("\\D", "") : "";
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    static String el(String name, Object v) {
        return "<" + name + ">" + esc(String.valueOf(v)) + "</" + name + ">";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String js(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : c);
        return b.append('"').toString();
    }

    static String unesc(String s) {
        Matcher m = Pattern.compile("&(lt|gt|amp|quot|apos|#\\d+|#x[0-9a-fA-F]+);").matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String e = m.group(1);
            String r = e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("amp") ? "&" : e.equals("quot") ? "\""
                    : e.equals("apos") ? "'" : new String(Character.toChars(e.startsWith("#x")
                    ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))));
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        return m.appendTail(sb).toString();
    }
}
