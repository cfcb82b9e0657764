#!/usr/bin/env python3
"""Stand-in for a user's Xtream Codes panel, for running and testing the app locally (stdlib only).
Answers are computed from stubs/catalog.json and the request: player_api.php, stream paths
/live|movie|series/{user}/{pass}/{id}.{ext} (files of stubs/media/, with Range), /images/*.png
placeholders; and, standing in for the app's own site rather than the panel, POST
/api/crash-report.php and the speed test's /speedtest/ping|download?bytes=N.

    python3 stubs/xtream_server.py [--port 8080] [--host 127.0.0.1] [--catalog FILE] [--reports DIR]
"""
import argparse, base64, datetime, json, os, re, struct, sys, threading, time, uuid, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
MEDIA = os.path.join(HERE, "media")
DAY = 86400
MAX_DOWNLOAD = 50 * 1024 * 1024
TYPES = {"mp4": "video/mp4", "mkv": "video/x-matroska", "ts": "video/mp2t"}
recent = {}  # (username, kind, id) -> time of its last request; active_cons counts the last 30 s
lock = threading.Lock()


def hls_segments():
    """(duration, file) pairs from the playlist ffmpeg wrote beside the segments."""
    lines = open(os.path.join(MEDIA, "hls", "index.m3u8")).read().split()
    return [(float(l[8:].rstrip(",")), lines[i + 1]) for i, l in enumerate(lines) if l.startswith("#EXTINF:")]


def png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def clock(ts):
    return datetime.datetime.fromtimestamp(ts, datetime.timezone.utc).strftime("%Y-%m-%d %H:%M:%S")


def ago(days):
    return str(int(time.time()) - days * DAY)


def b64(text):
    return base64.b64encode(text.encode()).decode()


class Panel(BaseHTTPRequestHandler):
    server_version = "XtreamStandIn/1.0"
    protocol_version = "HTTP/1.1"  # keep-alive, as the speed test's ping samples expect

    def send(self, code, body=b"", ctype="application/json", headers=()):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(code)
        if body or code != 204:
            self.send_header("Content-Type", ctype)
            self.send_header("Content-Length", str(len(body)))
        for h in headers:
            self.send_header(*h)
        self.end_headers()
        self.wfile.write(body)

    def text(self, code, msg):
        self.send(code, msg.encode(), "text/plain")

    def log_request(self, code="-", size="-"):
        path = re.sub(r"(password=)[^&]*", r"\1***", self.path)
        path = re.sub(r"^/(live|movie|series)/[^/]+/[^/]+/", r"/\1/***/***/", path)
        print(f"{clock(time.time())} {self.client_address[0]} {self.command} {path} {code}", flush=True)

    def base(self):
        return "http://" + self.headers.get("Host", "%s:%d" % self.server.server_address[:2]) + "/"

    def image(self, name):
        return f"{self.base()}images/{name}.png"

    def account(self, user, password):
        return next((a for a in self.catalog["accounts"]
                     if a["username"] == user and a["password"] == password), None)

    def do_GET(self):
        try:
            self.route()
        except ConnectionError:
            raise
        except Exception as e:  # a broken catalog entry: answer as a failing panel would
            self.send(500, {"error": f"{type(e).__name__}: {e}"})

    def route(self):
        self.catalog = json.load(open(self.server.catalog_file, encoding="utf-8"))
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        parts = [unquote(p) for p in url.path.split("/")[1:]]
        if url.path == "/player_api.php":
            return self.api(q)
        if len(parts) == 4 and parts[0] in ("live", "movie", "series"):
            return self.stream(*parts)
        if len(parts) == 2 and parts[0] == "images" and parts[1].endswith(".png"):
            name = parts[1][:-4]
            w, h = ((80, 120) if name.startswith("poster")
                    else (160, 90) if name.startswith(("backdrop", "still")) else (64, 64))
            return self.send(200, png(w, h, zlib.crc32(name.encode()).to_bytes(4, "big")[:3]), "image/png")
        if url.path == "/speedtest/ping":
            return self.send(204)
        if url.path == "/speedtest/download":
            return self.download(q)
        self.send(404, {"error": "not found"})

    def do_POST(self):
        if urlsplit(self.path).path != "/api/crash-report.php":
            return self.send(404, {"error": "not found"})
        size = int(self.headers.get("Content-Length") or 0)
        if size > 1024 * 1024:
            self.close_connection = True  # the body is left unread
            return self.send(413, {"ok": False, "error": "too large"})
        raw = self.rfile.read(size)
        try:
            report = json.loads(raw)
            assert isinstance(report, dict)
        except (ValueError, AssertionError):
            return self.send(400, {"ok": False, "error": "body is not a JSON object"})
        os.makedirs(self.server.reports, exist_ok=True)
        rid = re.sub(r"[^A-Za-z0-9_-]", "", str(report.get("report_id") or uuid.uuid4()))[:64]
        with open(os.path.join(self.server.reports, f"{int(time.time() * 1000)}-{rid}.json"), "wb") as f:
            f.write(raw)
        self.send(201, {"ok": True, "id": rid})

    # ---- player_api.php
    def api(self, q):
        acc, action, cat = self.account(q.get("username"), q.get("password")), q.get("action"), q.get("category_id")
        if not action:
            return self.send(200, self.login_info(acc) if acc else {"user_info": {"auth": 0}})
        if not acc:
            return self.send(401, {"user_info": {"auth": 0}})
        if acc["status"] != "Active":
            return self.send(403, {"user_info": {"auth": 0, "status": acc["status"]}})
        lists = {"get_live_categories": ("live_categories", self.category),
                 "get_vod_categories": ("vod_categories", self.category),
                 "get_series_categories": ("series_categories", self.category),
                 "get_live_streams": ("channels", self.live),
                 "get_vod_streams": ("movies", self.vod),
                 "get_series": ("series", self.show)}
        if action in lists:
            key, shape = lists[action]
            items = [i for i in self.catalog[key] if not cat or cat in i.get("category_ids", [cat])]
            return self.send(200, [shape(i) for i in items])
        if action == "get_series_info":
            return self.send(200, self.series_info(q.get("series_id")))
        if action == "get_short_epg":
            limit = int(q["limit"]) if q.get("limit", "").isdigit() else 4
            return self.send(200, self.short_epg(q.get("stream_id"), limit))
        self.send(200, [])

    def login_info(self, a):
        now, exp, base = int(time.time()), a.get("expires_in_days"), urlsplit(self.base())
        with lock:
            cons = sum(1 for (u, _, _), t in recent.items() if u == a["username"] and t > now - 30)
        return {"user_info": {
            "username": a["username"], "password": a["password"], "message": "Stand-in panel",
            "auth": 1, "status": a["status"], "exp_date": None if exp is None else str(now + exp * DAY),
            "is_trial": "0", "active_cons": str(cons), "created_at": ago(400),
            "max_connections": str(a["max_connections"]), "allowed_output_formats": a["allowed_output_formats"]},
            "server_info": {"url": base.hostname, "port": str(base.port or 80), "server_protocol": "http",
                            "timezone": "UTC", "timestamp_now": now, "time_now": clock(now)}}

    def category(self, i):
        return {"category_id": i["id"], "category_name": i["name"], "parent_id": 0}

    def grouped(self, i, key):
        return {"num": self.catalog[key].index(i) + 1, "name": i["name"], "category_id": i["category_ids"][0],
                "category_ids": [int(x) for x in i["category_ids"]]}

    def live(self, i):
        return dict(self.grouped(i, "channels"), stream_type="live", stream_id=i["id"],
                    stream_icon=self.image(i["icon"]), epg_channel_id=f"ch{i['id']}", added=ago(200), tv_archive=0)

    def rated(self, i, key):
        return dict(self.grouped(i, key), year=i["year"], rating=i["rating"], plot=i["plot"], genre=i["genre"],
                    rating_5based=round(float(i["rating"]) / 2, 1))

    def vod(self, i):
        return dict(self.rated(i, "movies"), title=re.sub(r"\s*\(\d{4}\)$", "", i["name"]), stream_type="movie",
                    stream_id=i["id"], stream_icon=self.image(i["poster"]), added=ago(i["added_days_ago"]),
                    container_extension=i["ext"])

    def show(self, i):
        return dict(self.rated(i, "series"), title=i["name"], series_id=i["id"], cover=self.image(i["cover"]),
                    backdrop_path=[self.image(i["backdrop"])], last_modified=ago(i["modified_days_ago"]),
                    releaseDate=f"{i['year']}-01-01", episode_run_time="1")

    def series_info(self, sid):
        s = next((s for s in self.catalog["series"] if str(s["id"]) == sid), None)
        if not s:
            return {"seasons": [], "info": {}, "episodes": {}}
        secs = int(sum(d for d, _ in hls_segments()))
        seasons, episodes = [], {}
        for season in s["seasons"]:
            sn, eps = season["number"], season["episodes"]
            seasons.append({"season_number": sn, "name": f"Temporada {sn}", "episode_count": len(eps),
                            "cover": self.image(s["cover"])})
            episodes[str(sn)] = [{
                "id": str(e["id"]), "episode_num": n, "season": sn, "container_extension": e.get("ext", "mp4"),
                "title": f"{s['name']} S{sn:02d}E{n:02d} - {e['title']}", "added": ago(s["modified_days_ago"]),
                "info": {"plot": f"{s['name']}, temporada {sn}, episodio {n}: {e['title']}.",
                         "movie_image": self.image(f"still-{e['id']}"), "duration_secs": secs,
                         "duration": time.strftime("%H:%M:%S", time.gmtime(secs))}}
                for n, e in enumerate(eps, 1)]
        info = {k: v for k, v in self.show(s).items() if k not in ("num", "series_id", "last_modified")}
        return {"seasons": seasons, "info": info, "episodes": episodes}

    def short_epg(self, sid, limit):
        ch = next((c for c in self.catalog["channels"] if str(c["id"]) == sid), None)
        if not ch or not ch["epg"]:
            return {"epg_listings": []}
        slot = self.catalog.get("epg_slot_minutes", 30) * 60
        first = int(time.time()) // slot  # the programme on now, then the next ones
        out = []
        for k in range(first, first + max(1, limit)):
            title, start, stop = ch["epg"][k % len(ch["epg"])], k * slot, (k + 1) * slot
            out.append({"id": str(k), "epg_id": f"ch{ch['id']}", "channel_id": f"ch{ch['id']}", "lang": "es",
                        "title": b64(title), "description": b64(f"{title} en {ch['name']}."),
                        "start": clock(start), "end": clock(stop),
                        "start_timestamp": str(start), "stop_timestamp": str(stop)})
        return {"epg_listings": out}

    # ---- media
    def stream(self, kind, user, password, name):
        acc = self.account(user, password)
        if not acc:
            return self.text(401, "Unauthorized")
        if acc["status"] != "Active":
            return self.text(403, "Account not active")
        m = re.fullmatch(r"(\d+)(?:_(\d+))?\.(\w+)", name)  # {id}.{ext}, or {id}_{n}.ts for an HLS segment
        if not m:
            return self.text(404, "Not found")
        sid, seg, ext = int(m[1]), m[2], m[3]
        if kind == "live":
            known = any(c["id"] == sid for c in self.catalog["channels"])
            if not known or ext not in ("ts", "m3u8") or (seg and ext != "ts"):
                return self.text(404, "Not found")
            if ("m3u8" if ext == "m3u8" or seg else "ts") not in acc["allowed_output_formats"]:
                return self.text(403, "Output format not allowed")
            segs = hls_segments()
            path = os.path.join(MEDIA, "hls", segs[int(seg) % len(segs)][1] if seg else "../sample.ts")
        else:
            items = self.catalog["movies"] if kind == "movie" else [
                e for s in self.catalog["series"] for season in s["seasons"] for e in season["episodes"]]
            item = next((i for i in items if i["id"] == sid), None)
            if not item or seg:
                return self.text(404, "Not found")
            path = os.path.join(MEDIA, "sample." + item.get("ext", "mp4"))
        with lock:
            recent[(user, kind, sid)] = time.time()
        self.playlist(sid) if kind == "live" and ext == "m3u8" else self.file(path)

    def playlist(self, sid):
        """A live window of three segments, moving on with the clock and looping over the files."""
        segs = hls_segments()
        dur = sum(d for d, _ in segs) / len(segs)
        seq = int(time.time() / dur)
        lines = ["#EXTM3U", "#EXT-X-VERSION:3", f"#EXT-X-TARGETDURATION:{int(dur + 0.999)}",
                 f"#EXT-X-MEDIA-SEQUENCE:{seq}", f"#EXT-X-DISCONTINUITY-SEQUENCE:{seq // len(segs)}"]
        for n in range(seq, seq + 3):
            if n % len(segs) == 0 and n != seq:
                lines.append("#EXT-X-DISCONTINUITY")
            lines += [f"#EXTINF:{segs[n % len(segs)][0]:.3f},", f"{sid}_{n}.ts"]
        self.send(200, ("\n".join(lines) + "\n").encode(), "application/vnd.apple.mpegurl",
                  [("Cache-Control", "no-cache")])

    def file(self, path):
        data = open(path, "rb").read()
        size, ctype = len(data), TYPES[path.rsplit(".", 1)[1]]
        m = re.fullmatch(r"bytes=(\d*)-(\d*)", self.headers.get("Range", "").strip())
        if not m or m[1] == m[2] == "":
            return self.send(200, data, ctype, [("Accept-Ranges", "bytes")])
        start, end = (int(m[1]), int(m[2] or size - 1)) if m[1] else (max(0, size - int(m[2])), size - 1)
        if start >= size or start > end:
            return self.send(416, b"", ctype, [("Content-Range", f"bytes */{size}")])
        end = min(end, size - 1)
        self.send(206, data[start:end + 1], ctype,
                  [("Accept-Ranges", "bytes"), ("Content-Range", f"bytes {start}-{end}/{size}")])

    def download(self, q):
        n = min(int(q["bytes"]) if q.get("bytes", "").isdigit() else 10 * 1024 * 1024, MAX_DOWNLOAD)
        self.send_response(200)
        self.send_header("Content-Type", "application/octet-stream")
        self.send_header("Content-Length", str(n))
        self.send_header("Cache-Control", "no-store")
        self.end_headers()
        block = os.urandom(64 * 1024)
        while n > 0:
            self.wfile.write(block[:n])
            n -= len(block)


class Server(ThreadingHTTPServer):
    def handle_error(self, request, client_address):
        if not isinstance(sys.exc_info()[1], ConnectionError):  # a player closing early is normal
            super().handle_error(request, client_address)


def main():
    p = argparse.ArgumentParser(description="Stand-in for a user's Xtream Codes panel.")
    p.add_argument("--host", default="127.0.0.1")
    p.add_argument("--port", type=int, default=8080)
    p.add_argument("--catalog", default=os.path.join(HERE, "catalog.json"))
    p.add_argument("--reports", default=os.path.join(HERE, "crash-reports"))
    a = p.parse_args()
    server = Server((a.host, a.port), Panel)
    server.catalog_file, server.reports = a.catalog, a.reports
    print(f"Xtream stand-in on http://{a.host}:{a.port}/ (catalog {a.catalog})", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
