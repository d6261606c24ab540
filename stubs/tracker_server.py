"""Stand-in for the tracker backend and the update download host (neither can be had here).

Start: python3 stubs/tracker_server.py --port 18080 [--devices stubs/devices.json]
       [--apk PATH --version-code N --version-name S]
Listens on 127.0.0.1 only. Python 3.11 standard library only.
"""
import argparse
import hashlib
import json
import os
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ARGS = None
DEVICES = {}
POSITIONS = {}  # device code -> list of stored positions
EVENT_IDS = set()
LOCK = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass  # replaced by log_request below

    def log_request(self, code="-", size="-"):
        print(f"{self.command} {self.path} {code}", flush=True)

    def send_json(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def not_found(self):
        self.send_json(404, {"ok": False, "error": "not found"})

    def auth(self):
        code = (self.headers.get("X-Device-Code") or "").strip().upper()
        device = DEVICES.get(code)
        if device is None:
            self.send_json(404, {"ok": False, "error": "device not found"})
            return None
        if self.headers.get("X-Tracker-Token") != device["token"]:
            self.send_json(401, {"ok": False, "error": "invalid token"})
            return None
        return device

    def do_GET(self):
        apk_name = os.path.basename(ARGS.apk) if ARGS.apk else None
        if self.path == "/health":
            self.send_json(200, {"ok": True, "service": "tracker-stand-in"})
        elif self.path == "/api/v1/tracker/profile":
            d = self.auth()
            if d:
                self.send_json(200, profile(d))
        elif self.path == "/downloads/tracker-update.json" and apk_name:
            with open(ARGS.apk, "rb") as f:
                data = f.read()
            self.send_json(200, {
                "versionCode": ARGS.version_code,
                "versionName": ARGS.version_name,
                "apkUrl": f"http://127.0.0.1:{ARGS.port}/downloads/{apk_name}",
                "sizeBytes": len(data),
                "sha256": hashlib.sha256(data).hexdigest(),
            })
        elif apk_name and self.path == "/downloads/" + apk_name:
            with open(ARGS.apk, "rb") as f:
                data = f.read()
            self.send_response(200)
            self.send_header("Content-Type", "application/vnd.android.package-archive")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)
        else:
            self.not_found()

    def do_POST(self):
        if self.path != "/api/v1/positions":
            return self.not_found()
        d = self.auth()
        if not d:
            return
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            pos = json.loads(raw)
        except ValueError:
            pos = None
        if not isinstance(pos, dict):
            return self.send_json(400, {"ok": False, "error": "invalid json"})
        speed = pos.get("speedMps", 0)
        if not isinstance(speed, (int, float)) or isinstance(speed, bool):
            speed = 0
        event_id = pos.get("eventId")
        with LOCK:
            duplicate = event_id is not None and event_id in EVENT_IDS
            if not duplicate:
                if event_id is not None:
                    EVENT_IDS.add(event_id)
                POSITIONS.setdefault(d["code"], []).append(pos)
                total = sum(len(v) for v in POSITIONS.values())
                print(f"position {d['code']} {event_id} {pos.get('latitude')},{pos.get('longitude')}"
                      f" speedMps={speed} (stored {total})", flush=True)
        cfg = d["trackingConfig"]
        interval = cfg["movingIntervalSeconds" if speed >= 0.5 else "stoppedIntervalSeconds"]
        self.send_json(200, {"ok": True, "duplicate": duplicate,
                             "nextRecommendedIntervalSeconds": interval})

    do_PUT = do_DELETE = do_PATCH = not_found


def profile(d):
    cfg = d["trackingConfig"]
    body = {
        "ok": True,
        "tenant": {"name": d["tenant"]},
        "vessel": {"name": d["vessel"], "slug": d["slug"], "navigationProfile": d["navigationProfile"]},
        "trackingConfig": {"mode": cfg["mode"], "navigationProfile": d["navigationProfile"]},
    }
    for key in ("movingIntervalSeconds", "stoppedIntervalSeconds", "lowBatteryStoppedIntervalSeconds",
                "dockedIntervalSeconds", "sleepIntervalSeconds", "heartbeatIntervalSeconds"):
        body["trackingConfig"][key] = cfg[key]
    if d.get("publicMapUrl"):
        body["publicMapUrl"] = d["publicMapUrl"]
    return body


def main():
    global ARGS
    here = os.path.dirname(os.path.abspath(__file__))
    p = argparse.ArgumentParser(description="Tracker backend stand-in")
    p.add_argument("--port", type=int, default=18080)
    p.add_argument("--devices", default=os.path.join(here, "devices.json"))
    p.add_argument("--apk")
    p.add_argument("--version-code", type=int, default=4601)
    p.add_argument("--version-name", default="4.6.1")
    ARGS = p.parse_args()
    with open(ARGS.devices, encoding="utf-8") as f:
        for d in json.load(f):
            DEVICES[d["code"].strip().upper()] = d
    server = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    print(f"listening on http://127.0.0.1:{ARGS.port}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
