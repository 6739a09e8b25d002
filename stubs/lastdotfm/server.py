#!/usr/bin/env python3
"""Stand-in for the scrobbling web service, which can't be reached here.

A small local replacement serving the methods the program calls, on 127.0.0.1:
track.updateNowPlaying, track.scrobble, playlist.create and playlist.addTrack. Each
request must carry the key the server is started with and a valid api_sig: the MD5 of
every parameter name and value in name order (format and callback left out), then the
secret. The server keeps what it is sent and answers from that; GET / returns it as JSON.

    python3 server.py --port 8710 --key KEY --secret SECRET
"""
import argparse, hashlib, json, re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl
from xml.sax.saxutils import escape

STATE = {"nowplaying": None, "scrobbles": [], "playlists": {}}


def signature(params, secret):
    text = "".join(k + v for k, v in sorted(params.items()) if k not in ("api_sig", "format", "callback"))
    return hashlib.md5((text + secret).encode("utf-8")).hexdigest()


class Failure(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code = code


def required(params, *names):
    for name in names:
        if not params.get(name):
            raise Failure(6, "Invalid parameters - Your request is missing a required parameter: " + name)


def tracks(params):
    """Tracks of a scrobble, given plainly or as artist[0], track[0], ..."""
    indexes = sorted({int(m.group(1)) for k in params for m in [re.match(r"artist\[(\d+)\]$", k)] if m})
    if not indexes:
        return [{k: params.get(k) for k in ("artist", "track", "album", "timestamp", "duration")}]
    return [{k: params.get("%s[%d]" % (k, i)) for k in ("artist", "track", "album", "timestamp", "duration")}
            for i in indexes]


def now_playing(params):
    required(params, "artist", "track", "sk")
    STATE["nowplaying"] = {k: params.get(k) for k in ("artist", "track", "album", "duration", "sk")}
    return "<nowplaying><track>%s</track><artist>%s</artist></nowplaying>" % (
        escape(params["track"]), escape(params["artist"]))


def scrobble(params):
    required(params, "sk")
    accepted = tracks(params)
    for track in accepted:
        required(track, "artist", "track", "timestamp")
        STATE["scrobbles"].append(dict(track, sk=params["sk"]))
    return "<scrobbles accepted=\"%d\" ignored=\"0\">%s</scrobbles>" % (len(accepted), "".join(
        "<scrobble><track>%s</track><artist>%s</artist><timestamp>%s</timestamp></scrobble>"
        % (escape(t["track"]), escape(t["artist"]), escape(t["timestamp"])) for t in accepted))


def playlist_create(params):
    required(params, "sk")
    ident = str(len(STATE["playlists"]) + 1)
    STATE["playlists"][ident] = {"title": params.get("title", ""), "description": params.get("description", ""),
                                 "tracks": []}
    return "<playlists><playlist><id>%s</id><title>%s</title><size>0</size></playlist></playlists>" % (
        ident, escape(params.get("title", "")))


def playlist_add(params):
    required(params, "sk", "playlistID", "artist", "track")
    if params["playlistID"] not in STATE["playlists"]:
        raise Failure(6, "Invalid parameters - No playlist with that id")
    STATE["playlists"][params["playlistID"]]["tracks"].append({"artist": params["artist"], "track": params["track"]})
    return ""


METHODS = {"track.updatenowplaying": now_playing, "track.scrobble": scrobble,
           "playlist.create": playlist_create, "playlist.addtrack": playlist_add}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body, kind="text/xml; charset=utf-8"):
        data = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer(200, json.dumps(STATE), "application/json")

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        params = dict(parse_qsl(self.rfile.read(length).decode("utf-8"), keep_blank_values=True))
        try:
            if params.get("api_key") != self.server.key:
                raise Failure(10, "Invalid API key - You must be granted a valid key")
            if params.get("api_sig") != signature(params, self.server.secret):
                raise Failure(13, "Invalid method signature supplied")
            method = METHODS.get(params.get("method", "").lower())
            if method is None:
                raise Failure(3, "Invalid Method - No method with that name in this package")
            self.answer(200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><lfm status=\"ok\">%s</lfm>" % method(params))
        except Failure as failure:
            self.answer(400, "<?xml version=\"1.0\" encoding=\"utf-8\"?><lfm status=\"failed\">"
                        "<error code=\"%d\">%s</error></lfm>" % (failure.code, escape(str(failure))))


def main():
    parser = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    parser.add_argument("--port", type=int, default=8710)
    parser.add_argument("--key", required=True)
    parser.add_argument("--secret", required=True)
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.key, server.secret = args.key, args.secret
    server.serve_forever()


if __name__ == "__main__":
    main()
