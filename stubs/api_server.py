#!/usr/bin/env python3
"""Stand-in for the app's JSON-RPC backend, which can't be had here.

Answers each JSON-RPC 2.0 method that com.zennovo.JSONRPCAPI calls by computing it from a
catalogue file, and serves the poster images in stubs/posters/. Python 3 standard library only.

    python3 stubs/api_server.py [PORT] [CATALOG]

PORT defaults to 8765, the port of JSONRPCAPI.API_URL's default; 0 takes a free one. CATALOG
defaults to stubs/catalog.json. The first line printed is the address it answers on.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
POSTERS = os.path.join(HERE, "posters")


def make_methods(catalog, base):
    """Each method by name; base is the server's own address, for the URLs it hands out."""
    def under(table, key):
        return lambda parent_id: [item for item in catalog[table] if item[key] == parent_id]

    def with_posters(movies):
        return [dict(movie, poster_url=base + "/posters/" + movie["poster"]) for movie in movies]

    def channel_url(channel_id):
        for channel in catalog["channels"]:
            if channel["id"] == channel_id:
                return base + "/" + channel["url"]
        raise KeyError("no channel %r" % channel_id)

    return {
        "getAllMenus": lambda: catalog["menus"],
        "getAllNetworks": lambda: catalog["networks"],
        "getCategories": lambda: catalog["categories"],
        # category 0 stands for all channels
        "getChannels": lambda category_id: [channel for channel in catalog["channels"]
                                            if category_id == 0 or channel["category_id"] == category_id],
        "getChannelUrl": channel_url,
        "getMovieList": lambda: with_posters(catalog["movies"]),
        "getMovies": lambda genre_id, paid: with_posters(
            movie for movie in catalog["movies"] if movie["genre_id"] == genre_id and movie["paid"] == paid),
        "getShows": under("shows", "category_id"),
        "getKidsCategories": lambda: catalog["kid_categories"],
        "getKidSubCategories": under("kid_subcategories", "category_id"),
        "getKids": under("kid_videos", "subcategory_id"),
        "getSubscriptionCategories": lambda: catalog["subscription_categories"],
        "getSubscriptionSubCategories": under("subscription_subcategories", "category_id"),
        "getSubscriptions": under("subscription_videos", "subcategory_id"),
    }


class Handler(BaseHTTPRequestHandler):

    def do_POST(self):
        try:
            request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        except ValueError:
            return self.answer({"jsonrpc": "2.0", "id": None, "error": {"code": -32700, "message": "Parse error"}})
        answer = {"jsonrpc": "2.0", "id": request.get("id")}
        method = self.server.methods.get(request.get("method"))
        if method is None:
            answer["error"] = {"code": -32601, "message": "Method not found"}
        else:
            try:
                answer["result"] = method(*request.get("params", []))
            except (TypeError, KeyError) as e:
                answer["error"] = {"code": -32602, "message": "Invalid params: %s" % e}
        self.answer(answer)

    def do_GET(self):
        path = os.path.join(POSTERS, os.path.basename(self.path))
        if not self.path.startswith("/posters/") or not os.path.isfile(path):
            return self.send_error(404)
        with open(path, "rb") as f:
            self.send_body(f.read(), "image/png")

    def answer(self, answer):
        self.send_body(json.dumps(answer).encode("utf-8"), "application/json")

    def send_body(self, body, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    catalog_path = sys.argv[2] if len(sys.argv) > 2 else os.path.join(HERE, "catalog.json")
    with open(catalog_path) as f:
        catalog = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    base = "http://127.0.0.1:%d" % server.server_address[1]
    server.methods = make_methods(catalog, base)
    print(base + "/", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
