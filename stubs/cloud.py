#!/usr/bin/env python3
"""Stand-in for the vendor cloud that the app calls at https://app.iotvendor.example, https://api.example,
https://app.devcloud.example and https://api.smarthub.example: one HTTPS server on 127.0.0.1:443
(stubs/hosts points the names here, stubs/cloud.pem is its certificate, the app pins the same one as
src/main/assets/https.cer). State is seeded from stubs/cloud_data.json and then lives in memory.

Account: phone 13800138000, password 123456.

Every answer is JSON {"code": 0, "msg": ..., "data": ...}; a non-zero code is a refusal with its msg.
Calls other than login and appConfig need "Authorization: Bearer <token>" from login; without a valid
one they get HTTP 401. Images, web pages and the update file are served under /static, /web, /download
and the upload paths without a token.
"""
import calendar, datetime, json, mimetypes, os, re, secrets, ssl, struct, sys, threading, time, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from io import BytesIO
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "cloud_data.json"), encoding="utf-8") as f:
    D = json.load(f)
ACC = D["account"]
for _b in D["boxes"]:
    for _g in _b["groups"]:
        for _d in _g["list"]:
            _d["edgeNo"] = _b["edgeNo"]
TOKENS = {}    # token -> expiry, epoch seconds
FILES = {}     # path -> (content type, bytes): uploaded avatars and images
ATTACH = {}    # attachId -> path of the uploaded image
FEEDBACK = []
CAR = 8        # the car category: listed only when asked for by categoryId (CarBiz)
LOCK = threading.Lock()
ROUTES = {}
LIST_KEYS = ("deviceId", "deviceNo", "name", "edgeNo", "areaId", "areaName", "categoryId", "categoryName", "brandId", "brandName",
             "modelName", "modelType", "icon", "status", "power", "temperature", "humidity", "totalElec", "protocol")


class Refusal(Exception):
    pass


def route(path, signed=True):
    def add(fn):
        ROUTES[path] = (fn, signed)
        return fn
    return add


def box(edge_no):
    for b in D["boxes"]:
        if b["edgeNo"] == edge_no:
            return b
    raise Refusal("网关不存在")


def device(key, value, edge_no=None, need=None):
    for b in D["boxes"]:
        for g in b["groups"]:
            for d in g["list"]:
                if str(d[key]) == str(value) and edge_no in (None, b["edgeNo"]) and (need is None or need in d):
                    return d
    raise Refusal("设备不存在")


def listed(d):
    v = {k: d[k] for k in LIST_KEYS if k in d}
    if "protocol" in v:
        v["protocol"] = json.dumps(v["protocol"], ensure_ascii=False)
    return v


def series(values, kind):
    now = datetime.datetime.now().replace(minute=0, second=0, microsecond=0)
    kind = str(kind)
    if kind == "0":    # today, by hour
        points = [now.replace(hour=h) for h in range(24)]
    elif kind == "1":  # this month, by day
        points = [now.replace(day=i + 1, hour=0) for i in range(calendar.monthrange(now.year, now.month)[1])]
    elif kind == "2":  # this year, by month
        points = [now.replace(month=m + 1, day=1, hour=0) for m in range(12)]
    else:
        raise Refusal("type 无效")
    data = values[{"0": "day", "1": "month", "2": "year"}[kind]]
    return [{"time": p.strftime("%Y-%m-%d %H:%M"), "value": v} for p, v in zip(points, data)]


def choose(value, allowed, what):
    if value not in allowed:
        raise Refusal(what + "无效")
    return value


def on(value):
    return str(value).lower() in ("1", "true")


def png(name):
    r, g, b = zlib.crc32(name.encode()).to_bytes(4, "big")[:3]
    raw = b"".join(b"\0" + bytes((r, g, b)) * 16 for _ in range(16))
    chunk = lambda t, c: struct.pack(">I", len(c)) + t + c + struct.pack(">I", zlib.crc32(t + c))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 16, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def static(path):
    m = re.fullmatch(r"/static/([\w.-]+)\.png", path)
    if m:
        return "image/png", png(m.group(1))
    m = re.fullmatch(r"/web/(\w+)\.html", path)
    if m and m.group(1) in D["pages"]:
        title, text = D["pages"][m.group(1)]
        return "text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head>"
                                            "<body><h1>%s</h1><p>%s</p></body></html>" % (title, title, text)).encode()
    if path == urlsplit(D["appVersion"]["downloadUrl"]).path:
        out = BytesIO()
        with zipfile.ZipFile(out, "w") as z:
            z.writestr("update.txt", "version %s (%d)" % (D["appVersion"]["versionName"], D["appVersion"]["number"]))
        return "application/vnd.android.package-archive", out.getvalue()
    return FILES.get(path)


def store(prefix, part):
    name, ctype, data = part
    path = "%s/%s%s" % (prefix, secrets.token_hex(6), os.path.splitext(name or "")[1] or ".jpg")
    FILES[path] = (mimetypes.guess_type(path)[0] or ctype or "application/octet-stream", data)
    return path


# ---------------------------------------------------------------- account (app.iotvendor.example, api.example)
@route("/system/passport/login", signed=False)
def login(q, b, tok):
    if b.get("username") != ACC["userName"] or b.get("password") != ACC["password"]:
        raise Refusal("用户名或密码错误")
    token = secrets.token_hex(16)
    TOKENS[token] = time.time() + D["tokenExpire"]
    return {"token": token, "expire": D["tokenExpire"], "username": D["mqtt"]["username"], "secret": D["mqtt"]["secret"],
            "salt": secrets.token_hex(4), "ts": str(int(time.time()))}


@route("/system/passport/loginOut")
def login_out(q, b, tok):
    TOKENS.pop(tok, None)
    return "退出成功"


@route("/system/user/profile")
def profile(q, b, tok):
    return {k: v for k, v in ACC.items() if k != "password"}


@route("/system/user/edit")
def edit(q, b, tok):
    if "userNickname" in b and not str(b["userNickname"]).strip():
        raise Refusal("昵称不能为空")
    ACC.update({k: b[k] for k in ("userNickname", "mobile", "address") if k in b})
    return "修改成功"


@route("/system/user/avatar")
def avatar(q, b, tok):
    if "avatarfile" not in b:
        raise Refusal("请选择头像图片")
    ACC["avatar"] = "https://app.iotvendor.example" + store("/profile/avatar", b["avatarfile"])
    return ACC["avatar"]


@route("/system/user/updatePwd")
def update_pwd(q, b, tok):
    if b.get("oldPassword") != ACC["password"]:
        raise Refusal("修改密码失败，旧密码错误")
    if not b.get("newPassword"):
        raise Refusal("新密码不能为空")
    ACC["password"] = b["newPassword"]
    return "修改密码成功"


# ---------------------------------------------------------------- boxes and rooms (app.devcloud.example)
@route("/system/home/listEdge")
def list_edge(q, b, tok):
    return [{k: x[k] for k in ("edgeNo", "name", "status")} for x in D["boxes"]]


@route("/system/home/systemState")
def system_state(q, b, tok):
    x = box(q.get("edgeNo"))
    return {"airQuality": x["airQuality"], "system": x["system"], "status": x["status"]}


def change(b, key, value):
    x = box(b.get("edgeNo"))
    x["system"][key] = value
    if "switch" in b:
        x["system"]["systemSwitch"] = on(b["switch"])
    return value


@route("/system/business/changeMode")
def change_mode(q, b, tok):
    return change(b, "mode", choose(b.get("mode"), D["systemModes"], "模式"))


@route("/system/business/changeScene")
def change_scene(q, b, tok):
    return change(b, "scene", choose(b.get("scene"), D["scenes"], "场景"))


@route("/system/business/changeWindSpeed")
def change_wind_speed(q, b, tok):
    return change(b, "fanSpeed", choose(b.get("windSpeed"), D["windSpeeds"], "风速"))


@route("/system/home/cityWeather")
def city_weather(q, b, tok):
    return D["weather"]


@route("/system/home/systemInfo")
def system_info(q, b, tok):
    return D["notices"]["system"]


@route("/system/home/listNotice")
def list_notice(q, b, tok):
    return D["notices"]["notice"]


@route("/system/home/getElecRecord")
def elec_record(q, b, tok):
    return series(box(q.get("edgeNo"))["elec"], q.get("type"))


@route("/system/smartHome/deviceGroups")
def device_groups(q, b, tok):
    x, cat = box(q.get("edgeNo")), q.get("categoryId")
    return [{"id": g["id"], "name": g["name"], "list": [listed(d) for d in g["list"]]} for g in x["groups"]
            if (str(g["id"]) == cat if cat else g["id"] != CAR)]


@route("/system/smartHome/getInfo")
def device_info(q, b, tok):
    d = device("deviceId", q.get("deviceId"), need="tempSet")
    return {"deviceId": d["deviceId"], "deviceNo": d["deviceNo"], "name": d["name"], "properties": {
        "temperature": {"value": d["temperature"]}, "humidity": {"value": d["humidity"]},
        "switch": {"value": d["power"], "dataType": D["switchType"]},
        "mode": {"value": d["mode"], "dataType": {"type": "enum", "elements": D["modes"]}},
        "tempSet": {"value": d["tempSet"], "dataType": D["tempRange"]}, "windSpeed": {"value": d["windSpeed"]}}}


@route("/system/smartHome/tempTrend")
def temp_trend(q, b, tok):
    device("deviceId", q.get("deviceId"), need="tempSet")
    return series(D["tempTrend"], q.get("type"))


def write(b, key, value):
    d = device("deviceNo", b.get("deviceNo"), b.get("edgeNo"), need="tempSet")
    d[key] = value
    return d


@route("/system/writeProperties/tempSet")
def temp_set(q, b, tok):
    r = D["tempRange"]
    try:
        t = float(b.get("temperature"))
    except (TypeError, ValueError):
        raise Refusal("温度无效")
    if not float(r["min"]) <= t <= float(r["max"]):
        raise Refusal("温度超出范围 %s-%s" % (r["min"], r["max"]))
    d = write(b, "tempSet", str(int(t)) if r["unit"] == "int" else str(t))
    return {"deviceNo": d["deviceNo"], "properties": {"tempSet": d["tempSet"]}}


@route("/system/writeProperties/modeSet")
def mode_set(q, b, tok):
    d = write(b, "mode", choose(b.get("mode"), [m["value"] for m in D["modes"]], "模式"))
    return {"deviceNo": d["deviceNo"], "properties": {"mode": d["mode"]}}


@route("/system/writeProperties/powerSet")
def power_set(q, b, tok):
    d = write(b, "power", on(b.get("power")))
    return {"deviceNo": d["deviceNo"], "properties": {"switch": d["power"]}}


@route("/system/writeProperties/windSpeedSet")
def wind_speed_set(q, b, tok):
    return write(b, "windSpeed", choose(b.get("windSpeed"), D["windSpeeds"], "风速"))["windSpeed"]


# ---------------------------------------------------------------- smart devices, car, app (api.smarthub.example)
@route("/system/smartHome/getSkeleton")
def skeleton(q, b, tok):
    d = device("deviceNo", q.get("deviceNo"), need="skeleton")
    return dict(D["skeletons"][d["skeleton"]], name=d["name"], icon=d["icon"])


@route("/system/smartHome/getStatus")
def status(q, b, tok):
    d = device("deviceNo", q.get("deviceNo"), need="skeleton")
    return {"properties": d["props"], "protocol": D["skeletons"][d["skeleton"]]["protocol"]}


def coerce(p, v):
    t = p["dataType"]
    kind = t["type"]
    if kind == "boolean":
        return on(choose(str(v).lower(), ("1", "0", "true", "false"), p["name"]))
    if kind == "enum":
        return choose(str(v), [e["value"] for e in t["elements"]], p["name"])
    if kind in ("int", "float", "double"):
        n = (int if kind == "int" else float)(float(v))
        if not t.get("min", n) <= n <= t.get("max", n):
            raise Refusal("%s超出范围 %s-%s" % (p["name"], t.get("min", ""), t.get("max", "")))
        return n
    if kind == "struct":
        v = json.loads(v) if isinstance(v, str) else v
        if not isinstance(v, dict) or set(v) - {f["id"] for f in t["props"]}:
            raise Refusal(p["name"] + "无效")
        return json.dumps(v, ensure_ascii=False, separators=(",", ":"))
    return str(v)


@route("/system/smartHome/commands")
def commands(q, b, tok):
    d = device("deviceNo", b.get("deviceNo"), b.get("edgeNo"), need="skeleton")
    props = {p["id"]: p for p in D["skeletons"][d["skeleton"]]["properties"]}
    new = {}
    for pid, v in (b.get("properties") or {}).items():
        if pid not in props:
            raise Refusal("属性 %s 不存在" % pid)
        if props[pid]["accessMode"] != "rw":
            raise Refusal(props[pid]["name"] + "为只读属性")
        try:
            new[pid] = coerce(props[pid], v)
        except (TypeError, ValueError):
            raise Refusal(props[pid]["name"] + "无效")
    if not new:
        raise Refusal("没有要写的属性")
    d["props"].update(new)
    return {"deviceNo": d["deviceNo"], "properties": new}


@route("/system/writeProperties/teslaProtocol")
def tesla_protocol(q, b, tok):
    x = box(b.get("edgeNo"))
    if not b.get("carId") or not b.get("token"):
        raise Refusal("车辆 ID 和令牌不能为空")
    if b.get("deviceNo"):
        d = device("deviceNo", b["deviceNo"], x["edgeNo"])
        if d["categoryId"] != CAR:
            raise Refusal("该设备不是汽车")
    else:
        group = next((g for g in x["groups"] if g["id"] == CAR), None)
        if group is None:
            group = {"id": CAR, "name": "汽车", "list": []}
            x["groups"].append(group)
        n = 1 + max(dd["deviceId"] for bb in D["boxes"] for g in bb["groups"] for dd in g["list"])
        d = {"deviceId": n, "deviceNo": "CAR%04d" % n, "edgeNo": x["edgeNo"], "name": "特斯拉 " + (b.get("modelName") or ""), "areaName": "车库",
             "categoryId": CAR, "categoryName": "汽车", "brandId": 3, "brandName": "特斯拉", "status": 1,
             "icon": "https://api.smarthub.example/static/car.png"}
        group["list"].append(d)
    d.update(modelName=b.get("modelName") or "", protocol={"carId": str(b["carId"]), "token": b["token"]})
    return {"deviceNo": d["deviceNo"]}


@route("/system/launch/appConfig", signed=False)
def app_config(q, b, tok):
    return {"appConf": D["appConf"], "subscriptions": D["subscriptions"]}


@route("/system/home/getLastTheme")
def theme(q, b, tok):
    box(q.get("edgeNo"))
    return D["theme"]


@route("/system/launch/appVersion")
def app_version(q, b, tok):
    return D["appVersion"]


@route("/system/app/upImg")
def up_img(q, b, tok):
    if "image" not in b:
        raise Refusal("请选择图片")
    attach_id = str(len(ATTACH) + 1001)
    ATTACH[attach_id] = store("/upload/img", b["image"])
    return {"attachId": attach_id, "url": "https://api.smarthub.example" + ATTACH[attach_id]}


@route("/system/app/feedback")
def feedback(q, b, tok):
    if not str(b.get("content") or "").strip():
        raise Refusal("反馈内容不能为空")
    ids = [i for i in str(b.get("attachIds") or "").split(",") if i]
    if any(i not in ATTACH for i in ids):
        raise Refusal("附件不存在")
    FEEDBACK.append(b)
    return "提交成功"


# ---------------------------------------------------------------- HTTP
def multipart(ctype, body):
    boundary = re.search(r'boundary="?([^";]+)', ctype).group(1).encode()
    parts = {}
    for chunk in body.split(b"--" + boundary)[1:-1]:
        head, _, data = chunk[2:].partition(b"\r\n\r\n")
        head = head.decode("utf-8", "replace")
        name, filename = re.search(r';\s*name="([^"]*)"', head), re.search(r'filename="([^"]*)"', head)
        ptype = re.search(r"(?im)^content-type:\s*(\S+)", head)
        parts[name.group(1)] = (filename and filename.group(1), ptype and ptype.group(1), data[:-2])
    return parts


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    timeout = 60

    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        ctype = self.headers.get("Content-Type") or ""
        auth = self.headers.get("Authorization") or ""
        tok = auth[7:] if auth.startswith("Bearer ") else ""
        with LOCK:
            if url.path not in ROUTES:
                found = static(url.path)
                return self.send(200, *found) if found else self.reply(404, 404, "接口不存在")
            fn, signed = ROUTES[url.path]
            if signed and TOKENS.get(tok, 0) < time.time():
                TOKENS.pop(tok, None)
                return self.reply(401, 401, "登录已失效，请重新登录")
            try:
                b = multipart(ctype, body) if ctype.startswith("multipart/") else json.loads(body or b"{}")
                return self.reply(200, 0, "操作成功", fn(q, b, tok))
            except Refusal as e:
                return self.reply(200, 1, str(e))
            except ValueError:
                return self.reply(400, 400, "请求格式错误")

    do_POST = do_GET

    def reply(self, status, code, msg, data=None):
        self.send(status, "application/json;charset=utf-8",
                  json.dumps({"code": code, "msg": msg, "data": data}, ensure_ascii=False).encode())

    def send(self, status, ctype, data):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


class Server(ThreadingHTTPServer):
    daemon_threads = True
    request_queue_size = 64

    def handle_error(self, request, client_address):
        # Port probes (stubs/run) and clients that drop the connection are no errors of the server.
        if not isinstance(sys.exc_info()[1], (ssl.SSLError, ConnectionError, TimeoutError)):
            super().handle_error(request, client_address)


if __name__ == "__main__":
    server = Server(("127.0.0.1", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "cloud.pem"), os.path.join(HERE, "cloud.key"))
    server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    print("stand-in cloud on https://127.0.0.1:443", file=sys.stderr, flush=True)
    server.serve_forever()
