#!/usr/bin/env python3
"""Stand-in for the app-list server, which can't be had here.

Answers GET /app_link/dolbi_exit1/<appId> with {"data": [...]}, the list that apps.json holds for
that app id (an unknown id gets an empty list), and serves the icons and the privacy-policy page
from files/. It listens on localhost at the port AppConfig's default names, or the one given.
Start: python3 stubs/server/app_list_server.py [port]
"""
import json
import os
import sys
from functools import partial
from http.server import HTTPServer, SimpleHTTPRequestHandler

HERE = os.path.dirname(os.path.abspath(__file__))
APP_LIST = "/app_link/dolbi_exit1/"


class Handler(SimpleHTTPRequestHandler):
    def do_GET(self):
        if not self.path.startswith(APP_LIST):
            return super().do_GET()
        with open(os.path.join(HERE, "apps.json"), encoding="utf-8") as f:
            apps = json.load(f).get(self.path[len(APP_LIST):], [])
        body = json.dumps({"data": apps}).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    handler = partial(Handler, directory=os.path.join(HERE, "files"))
    HTTPServer(("localhost", port), handler).serve_forever()
