# Stub servers for local runs and tests (Python 3 stdlib only), serving in threads until killed:
# search sites A/B/C on ports 8801-8803 (data: stubs/items.json), the API server on 3331
# (POST /app), the https update server on 443 (stubs/update.json) and a DNS server on udp
# 127.0.0.1:5399 answering the names of stubs/hosts (for dnsjava: -Ddns.server=127.0.0.1:5399).
import base64, html, json, os, random, socket, ssl, struct, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
STUBS = os.path.join(ROOT, "stubs")
ITEMS = json.load(open(os.path.join(STUBS, "items.json"), encoding="utf-8"))["items"]
PAGE = 5
lock = threading.Lock()
hashes, logins = {}, []  # API: device id -> set of hashes; device ids that logged in
update = None            # (status, body) set by PUT /stub/update; None: the file
OK = {"code": 0, "msg": "ok"}


def log(*a):
    print(*a, flush=True)


def find(kw, page):
    hits = [i for i in ITEMS if kw.lower() in i["title"].lower()]
    return hits[(page - 1) * PAGE:page * PAGE] if page >= 1 else []


def row_a(i, hash_span=False):
    t = html.escape(i["title"])
    s = ('<div class="item"><a class="title" href="/detail/%d">%s</a><span class="size">Size: %s</span>'
         '<span class="date">Date: %s</span>' % (i["id"], t, i["size"], i["date"]))
    if not i.get("detailOnly"):
        s += ('<span class="hash">%s</span>' if hash_span else
              '<a class="magnet" href="magnet:?xt=urn:btih:%s">m</a>') % i["hash"]
    return s + "</div>\n"


def row_b(i):
    t = base64.b64encode(i["title"].encode()).decode()
    return ('<tr class="row"><td class="name">%s</td><td class="sz">%s</td><td class="dt">%s</td>'
            '<td><a href="http://site-b.example:8802/detail/%d">d</a></td></tr>\n'
            % (t, i["size"], i["date"], i["id"]))


class Base(BaseHTTPRequestHandler):
    def log_message(self, fmt, *a):
        log("[%s] %s" % (self.name, fmt % a))

    def send(self, code, body, ctype="text/html; charset=utf-8", headers=()):
        b = body.encode() if isinstance(body, str) else body
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(b)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(b)

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def nf(self):
        self.send(404, "not found", "text/plain")

    def json(self, obj, code=200):
        self.send(code, json.dumps(obj, ensure_ascii=False), "application/json; charset=utf-8")


class Site(Base):
    def do_GET(self):
        u = urlsplit(self.path)
        try:
            if u.path.startswith("/detail/"):
                return self.detail(int(u.path[8:]))
            if u.path == "/":
                sid = "%016x" % random.getrandbits(64)
                log("[%s] main page, new cookie sid=%s" % (self.name, sid))
                return self.send(200, "<html><body>%s</body></html>" % self.name,
                                 headers=[("Set-Cookie", "sid=%s; Path=/" % sid)])
            r = self.search(u)
        except ValueError as e:
            return self.send(400, "bad request: %s" % e, "text/plain")
        if r is None:
            return self.nf()
        kw, page, rows = r
        log("[%s] search %r page %d: %d rows" % (self.name, kw, page, len(rows)))
        self.send(200, self.page(rows))

    def detail(self, n):
        i = next((i for i in ITEMS if i["id"] == n), None)
        if i is None:
            return self.nf()
        self.send(200, '<html><body><h1>%s</h1><p class="magnet">magnet:?xt=urn:btih:%s&dn=%s</p></body></html>'
                  % (html.escape(i["title"]), i["hash"], quote(i["title"], safe="")))


class SiteA(Site):
    name = "site A"

    def search(self, u):
        p = u.path.split("/")  # ['', 'search', kw, page]
        if len(p) != 4 or p[1] != "search":
            return None
        log("[site A] cookie:", self.headers.get("Cookie") or "none")
        kw = unquote(p[2])
        return kw, int(p[3]), find(kw, int(p[3]))

    def page(self, rows):
        return "<html><body>\n%s</body></html>" % "".join(row_a(i) for i in rows)


class SiteB(Site):
    name = "site B"

    def search(self, u):
        if u.path != "/s":
            return None
        q = parse_qs(u.query)
        kw = bytes.fromhex(q.get("q", [""])[0]).decode("utf-8")
        page = int(q.get("p", ["1"])[0])
        return kw, page, find(kw, page)

    def page(self, rows):
        return "<html><body><table>\n%s</table></body></html>" % "".join(row_b(i) for i in rows)


class SiteC(Site):
    name = "site C"

    def search(self, u):
        if not u.path.startswith("/q/") or u.path.count("/") < 3:
            return None
        b64, page = u.path[3:].rsplit("/", 1)  # base64 may hold "/"
        kw = base64.b64decode(unquote(b64), validate=True).decode("utf-8")
        return kw, int(page), find(kw, int(page))

    def page(self, rows):
        real = '<div class="list">\n%s</div>' % "".join(row_a(i, True) for i in rows)
        enc = base64.b64encode(quote(real, safe="").encode()).decode()
        return ('<html><body><script>document.write(decodeURIComponent(window.atob("%s")))'
                '</script></body></html>' % enc)


class Api(Base):
    name = "api"

    def do_POST(self):
        if urlsplit(self.path).path != "/app":
            return self.nf()
        try:
            req = json.loads(self.body() or b"{}")
            cmd, data = req.get("cmd"), req.get("data") or {}
        except (ValueError, AttributeError):
            return self.json({"code": 1, "msg": "bad json"}, 400)
        dev = data.get("device_id")
        log("[api] %s from %s" % (cmd, dev))
        with lock:
            if cmd == "login":
                logins.append(dev)
                return self.json({"code": 0, "msg": "ok", "data": {
                    "configLoaded": True, "loadFailed": True, "infohashUploadEnabled": True}})
            if cmd == "uploadInfohash":
                hashes.setdefault(dev, set()).update(data.get("infohash_arr") or [])
                return self.json(OK)
        self.json({"code": 1, "msg": "unknown cmd"})

    def do_GET(self):
        u = urlsplit(self.path)
        dev = parse_qs(u.query).get("device_id", [None])[0]
        with lock:
            got = {"/stub/infohashes": sorted(hashes.get(dev, ())), "/stub/logins": list(logins)}
        self.json(got[u.path]) if u.path in got else self.nf()

    def do_DELETE(self):
        got = {"/stub/infohashes": hashes, "/stub/logins": logins}.get(urlsplit(self.path).path)
        if got is None:
            return self.nf()
        with lock:
            got.clear()
        self.json(OK)


class Update(Base):
    name = "update"

    def do_GET(self):
        if urlsplit(self.path).path != "/update/update.json":
            return self.nf()
        if update:
            return self.send(update[0], update[1], "application/json; charset=utf-8")
        d = json.load(open(os.path.join(STUBS, "update.json"), encoding="utf-8"))
        d.pop("_comment", None)
        self.json(d)

    def do_PUT(self, reset=False):
        global update
        if urlsplit(self.path).path != "/stub/update":
            return self.nf()
        try:
            d = None if reset else json.loads(self.body())
            update = None if reset else (int(d["status"]), str(d["body"]))
        except (ValueError, KeyError, TypeError):
            return self.json({"code": 1, "msg": "want {status, body}"}, 400)
        log("[update] now answers", update[0] if update else "the file")
        self.json(OK)

    def do_DELETE(self):
        self.do_PUT(reset=True)


def dns():  # A records for the names in stubs/hosts; other names: NXDOMAIN
    names = {}
    for line in open(os.path.join(STUBS, "hosts")):
        f = line.split("#")[0].split()
        names.update((n.lower(), f[0]) for n in f[1:])
    sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    sock.bind(("127.0.0.1", 5399))
    log("dns on udp port 5399")

    def loop():
        while True:
            q, peer = sock.recvfrom(512)
            try:
                end, labels = 12, []
                while q[end]:
                    labels.append(q[end + 1:end + 1 + q[end]].decode())
                    end += 1 + q[end]
                qtype = struct.unpack(">H", q[end + 1:end + 3])[0]
                ip = names.get(".".join(labels).lower())
                ans = b"" if not ip or qtype != 1 else (
                    b"\xc0\x0c" + struct.pack(">HHIH", 1, 1, 60, 4) + socket.inet_aton(ip))
                sock.sendto(q[:2] + struct.pack(">HHHHH", 0x8180 if ip else 0x8183, 1, len(ans) > 0, 0, 0)
                            + q[12:end + 5] + ans, peer)
            except (IndexError, struct.error, UnicodeError):
                pass
    threading.Thread(target=loop, daemon=True).start()


def serve(port, handler, tls=False):
    srv = ThreadingHTTPServer(("0.0.0.0", port), handler)
    if tls:
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        d = os.path.join(ROOT, "target", "stubs")
        ctx.load_cert_chain(os.path.join(d, "server.pem"), os.path.join(d, "server.key"))
        srv.socket = ctx.wrap_socket(srv.socket, server_side=True)
    threading.Thread(target=srv.serve_forever, daemon=True).start()
    log("%s on %s port %d" % (handler.name, "https" if tls else "http", port))


if __name__ == "__main__":
    dns()
    for port, h in ((8801, SiteA), (8802, SiteB), (8803, SiteC), (3331, Api)):
        serve(port, h)
    serve(443, Update, tls=True)
    threading.Event().wait()
