#!/usr/bin/env python3
"""Stand-in for the app's web server (the "dovetail" servlets and the keep-alive script), for tests.

HTTPS on 127.0.0.1:443, form posts in (query and form params merged), JSON out. State lives in
memory for one run. XMPP accounts, contacts (rosters), presence, delivery states and chat messages
go through the HTTP API of mod_dovetail in the Prosody stand-in (stubs/prosody/mod_dovetail.lua).

Records, one JSON object per line, appended to files in the run dir:
  requests.jsonl   {"path": "/dovetail/...", "params": {...}}        every request
  mails.jsonl      {"to": ADDR, "kind": "activation"|"domain", "link": URL}
                   {"to": ADDR, "kind": "invite", "from": NAME}
  pushes.jsonl     {"registration_id": NOTIFICATION_ID, "data": {"type": TEXT}}
  keepalive.jsonl  {"phonenumber": NUMBER, "time": MILLIS}
  uploads/<millis>_<n>.txt                                          uploaded file contents

Usage: server.py --run-dir DIR --cert CRT --key KEY [--xmpp-api URL] [--bind ADDR] [--port N] [--pid-file F]
"""
import argparse
import json
import os
import random
import re
import ssl
import sys
import threading
import time
import unicodedata
import urllib.parse
import urllib.request
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

BASE_URL = "https://app.example/dovetail/"
DOMAIN = "app.example"


def fail(text):
    return {"status": "FAIL", "errorResponse": text}


def last10(number):
    return re.sub(r"\D", "", number or "")[-10:]


def domain_of(email):
    return email.rsplit("@", 1)[1].lower() if "@" in (email or "") else ""


def letters(word):
    """Lowercase a-z only; accented letters lose their accents (Zoë -> zoe)."""
    ascii_word = unicodedata.normalize("NFKD", word).encode("ascii", "ignore").decode()
    return re.sub(r"[^a-z]", "", ascii_word.lower())


class Records:
    """Appends JSON lines to files in the run dir, one write and close per line."""

    def __init__(self, run_dir):
        self.run_dir = run_dir
        self.lock = threading.Lock()

    def add(self, name, obj):
        with self.lock, open(os.path.join(self.run_dir, name), "a", encoding="utf-8") as f:
            f.write(json.dumps(obj) + "\n")


class Xmpp:
    """Client of mod_dovetail's HTTP API (JSON both ways)."""

    def __init__(self, base):
        self.base = base.rstrip("/")
        self.opener = urllib.request.build_opener(urllib.request.ProxyHandler({}))  # never via a proxy

    def call(self, path, payload=None, query=None):
        url = self.base + path + ("?" + urllib.parse.urlencode(query) if query else "")
        data = json.dumps(payload).encode() if payload is not None else None
        req = urllib.request.Request(url, data=data, headers={"Content-Type": "application/json"})
        with self.opener.open(req, timeout=10) as resp:
            return json.loads(resp.read() or b"{}")

    def create_account(self, user, password):
        self.call("/account", {"user": user, "password": password})

    def delete_account(self, user):
        self.call("/account/delete", {"user": user})

    def set_contacts(self, contact_map):
        self.call("/contacts", contact_map)

    def is_online(self, user):
        return bool(self.call("/online", query={"user": user}).get("online"))

    def states(self, ids):
        return self.call("/status", query={"ids": ",".join(ids)})

    def send(self, sender, to, body):
        return self.call("/message", {"from": sender, "to": to, "body": body}).get("id")


class App:
    """The servlets. Each handler takes the merged params and returns a JSON-able dict."""

    def __init__(self, run_dir, xmpp):
        self.run_dir = run_dir
        self.records = Records(run_dir)
        self.xmpp = xmpp
        self.lock = threading.RLock()
        self.users = {}  # SubscriptionId -> user dict
        self.links = {}  # activate token -> ("activation", sub) or ("domain", sub, email)
        self.keepalive = {}  # phonenumber -> last time (ms)
        self.uploads = 0

    # ---------- helpers ----------
    def by_email(self, email):
        email = (email or "").strip().lower()
        for u in self.users.values():
            if email and email in (e.lower() for e in u["emails"]):
                return u
        return None

    def by_mobile(self, mob):
        mob = last10(mob)
        for u in self.users.values():
            if mob and last10(u["mobile"]) == mob:
                return u
        return None

    def email_taken(self, email):
        email = email.strip().lower()
        pending = [t[2].lower() for t in self.links.values() if t[0] == "domain"]
        return self.by_email(email) is not None or email in pending

    def new_sipid(self, name):
        words = (name or "").split()
        first = letters(words[0]) if words else ""
        last = letters("".join(words[1:]))
        first = first or "user"
        taken = {u["sipid"] for u in self.users.values()}
        # digits 1-9 only: the app splits the id with the regex "0." (a '0' followed by any char)
        while True:
            sipid = "%s.%s0.%s" % (first, last, "".join(random.choice("123456789") for _ in range(4)))
            if sipid not in taken:
                return sipid

    def new_link(self, entry):
        token = uuid.uuid4().hex
        self.links[token] = entry
        return BASE_URL + "EmailServlet?activate=" + token

    def contact(self, u, email, domain):
        return {"name": u["name"], "phonenumber": u["mobile"], "sipid": u["sipid"], "email": email,
                "domainName": domain, "IsRegisteredUser": "Atklique"}

    def are_contacts(self, a, b):
        """Users are contacts when they share an e-mail domain and at least one of them is public
        (i.e. one lists the other in domainContacts)."""
        shared = {domain_of(e) for e in a["emails"]} & {domain_of(e) for e in b["emails"]}
        return bool(shared - {""}) and (a["isPublic"] == "1" or b["isPublic"] == "1")

    def sync_rosters(self):
        users = list(self.users.values())
        self.xmpp.set_contacts({a["sipid"]: [b["sipid"] for b in users if b is not a and self.are_contacts(a, b)]
                                for a in users})

    # ---------- servlets ----------
    def registration(self, p):
        mob, email = p.get("mob", "").strip(), p.get("email", "").strip()
        if mob and self.by_mobile(mob):
            return fail("Mobile number already registered")
        if email and self.email_taken(email):
            return fail("Email already registered")
        sipid = self.new_sipid(p.get("name", ""))
        user = {"SubscriptionId": uuid.uuid4().hex, "name": p.get("name", "").strip(), "mobile": mob,
                "email": email, "emails": [email] if email else [], "NotificationId": p.get("NotificationId", ""),
                "device_type": p.get("device_type", ""), "isPublic": "1" if p.get("isPublic") in ("1", "true") else "0",
                "status": "INACTIVE", "sipid": sipid, "code": "%06d" % random.randrange(1000000)}
        self.xmpp.create_account(sipid, sipid[:25])
        self.users[user["SubscriptionId"]] = user
        self.sync_rosters()
        return {"status": "INACTIVE", "SubscriptionId": user["SubscriptionId"], "username_preference": sipid,
                "code": user["code"], "domain_preference": DOMAIN, "email": email, "mobile": mob}

    def remove_user(self, p):
        user = self.users.pop(p.get("userIdentification", ""), None)
        if not user:
            return fail("No such user")
        self.links = {t: e for t, e in self.links.items() if e[1] != user["SubscriptionId"]}
        self.xmpp.delete_account(user["sipid"])
        self.sync_rosters()
        return {"status": "SUCCESS"}

    def email(self, p):
        if "activate" in p:
            return self.follow_link(p["activate"])
        if p.get("messageType") == "DND" and p.get("phonenumber"):
            user = self.by_mobile(p["phonenumber"])
            if not user:
                return fail("No user with this number")
            user["code"] = "%06d" % random.randrange(1000000)
            return {"status": "DND SUCCESS", "code": user["code"]}
        if p.get("email") and p.get("subscriptionId"):
            user = self.users.get(p["subscriptionId"])
            if not user:
                return fail("No such user")
            link = self.new_link(("activation", user["SubscriptionId"]))
            self.records.add("mails.jsonl", {"to": p["email"], "kind": "activation", "link": link})
            return {"status": "SUCCESS"}
        return fail("Missing parameters")

    def follow_link(self, token):
        entry = self.links.pop(token, None)
        user = entry and self.users.get(entry[1])
        if not user:
            return fail("Invalid or used link")
        if entry[0] == "activation":
            user["status"] = "ACTIVE"
            push = {"type": "Activation successful"}
        else:
            user["emails"].append(entry[2])
            self.sync_rosters()
            push = {"type": "Domain addition successful," + entry[2]}
        self.records.add("pushes.jsonl", {"registration_id": user["NotificationId"], "data": push})
        return {"status": "SUCCESS", "message": push["type"]}

    def contacts(self, p):
        token = p.get("token")
        if token == "serverContacts":
            try:
                posted = json.loads(p.get("ContactList") or "{}")
            except ValueError:
                return fail("ContactList is not JSON")
            posted = posted.get("contacts", []) if isinstance(posted, dict) else posted
            me, out, seen = last10(p.get("UserNumber")), [], set()
            for c in posted:
                number = last10(str(c.get("contactNumber", ""))) if isinstance(c, dict) else ""
                u = self.by_mobile(number) if number and number != me else None
                if u and u["sipid"] not in seen:
                    seen.add(u["sipid"])
                    out.append(self.contact(u, u["email"], domain_of(u["email"])))
            return {"contacts": out}
        if token == "domainContacts":
            domains = {domain_of(e) for e in p.get("email", "").split(",")} - {""}
            out = []
            for u in self.users.values():
                if u["isPublic"] != "1" or u["sipid"] == p.get("sipId"):
                    continue
                match = next((e for e in u["emails"] if domain_of(e) in domains), None)
                if match:
                    out.append(self.contact(u, match, domain_of(match)))
            return {"contacts": out}
        if token == "updateProfile":
            user = self.by_email(p.get("email"))
            if not user:
                return fail("No user with this email")
            if p.get("action") == "update":
                if p.get("name", "").strip():
                    user["name"] = p["name"].strip()
                if "visible" in p:
                    user["isPublic"] = "1" if p["visible"] in ("1", "true") else "0"
            elif p.get("action") == "delete":
                gone = [e for e in user["emails"] if e.lower() == p.get("newEmail", "").strip().lower()]
                if not gone:
                    return fail("Email not found")
                user["emails"].remove(gone[0])
            else:
                return fail("Unknown action")
            self.sync_rosters()
            return {"status": "SUCCESS"}
        return fail("Unknown token")

    def domain(self, p):
        if p.get("action") != "add":
            return fail("Unknown action")
        new = p.get("newEmail", "").strip()
        if "@" not in new:
            return fail("Invalid email")
        if self.email_taken(new):
            return fail("Email already added..!!")
        user = self.by_email(p.get("email"))
        if not user:
            return fail("No user with this email")
        link = self.new_link(("domain", user["SubscriptionId"], new))
        self.records.add("mails.jsonl", {"to": new, "kind": "domain", "link": link})
        return {"status": "SUCCESS"}

    def invite(self, p):
        addresses = [a.strip() for a in p.get("invite", "").split(",") if a.strip()]
        if not addresses:
            return fail("No address to invite")
        for a in addresses:
            self.records.add("mails.jsonl", {"to": a, "kind": "invite", "from": p.get("name", "")})
        return {"status": "SUCCESS"}

    def chat(self, p):
        sender = p.get("senderIdentification", "").strip()
        if p.get("action") != "sendGroupChat" or not sender:
            return fail("Unknown action or no sender")
        for member in p.get("memberIdentifications", "").split(","):
            if member.strip() and member.strip() != sender:  # the sender has its own copy
                self.xmpp.send(sender, member.strip(), p.get("message", ""))
        return {"status": "SUCCESS"}

    def timestamp(self, p):
        return {"timestamp": str(int(time.time() * 1000))}

    def presence(self, p):
        sipid = p.get("identification", "").strip()
        return {"status": "Online" if sipid and self.xmpp.is_online(sipid) else "Offline"}

    def message_receival(self, p):
        ids = [i.strip() for i in p.get("identifications", "").split(",") if i.strip()]
        states = self.xmpp.states(ids) if ids else {}
        return {"MsgStatus": [{"packetId": i, "status": states.get(i, "0")} for i in ids]}

    def send_file(self, p):
        if p.get("token") != "uploadAndroidFile" or "attachFileToSend" not in p:
            return fail("Unknown token or no file")
        self.uploads += 1
        name = "%d_%d.txt" % (int(time.time() * 1000), self.uploads)
        os.makedirs(os.path.join(self.run_dir, "uploads"), exist_ok=True)
        with open(os.path.join(self.run_dir, "uploads", name), "w", encoding="utf-8") as f:
            f.write(p["attachFileToSend"])
        return {"status": "SUCCESS", "fileName": name}

    def keep_alive(self, p):
        number = p.get("phonenumber", "").strip()
        if not number:
            return fail("No phonenumber")
        self.keepalive[number] = int(time.time() * 1000)
        self.records.add("keepalive.jsonl", {"phonenumber": number, "time": self.keepalive[number]})
        return {"status": "SUCCESS"}

    ROUTES = {"RegistrationServlet": registration, "RemoveUserServlet": remove_user, "EmailServlet": email,
              "ContactsServlet": contacts, "DomainServlet": domain, "EmailInvite": invite, "Chat": chat,
              "Timestamp": timestamp, "Presence": presence, "TestMessageReceival": message_receival,
              "SendFileServlet": send_file, "sGSVkeepAlive.php": keep_alive}

    def handle(self, path, params):
        """Returns (http status, reply dict)."""
        self.records.add("requests.jsonl", {"path": path, "params": params})
        m = re.fullmatch(r"/dovetail/([^/]+)", re.sub(r"/+", "/", path))
        route = m and self.ROUTES.get(m.group(1))
        if not route:
            return 404, {"status": "FAIL", "errorResponse": "Not found: " + path}
        with self.lock:
            return 200, route(self, params)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    app = None  # set in main()

    def setup(self):
        self.request.do_handshake()  # TLS handshake in this worker thread, not in accept()
        super().setup()

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            body = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0], 16)
                chunk = self.rfile.read(size + 2)[:size]
                if size == 0:
                    break
                body += chunk
            return body
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def serve(self):
        url = urllib.parse.urlsplit(self.path)
        params = {k: v[-1] for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items()}
        body = self.read_body()
        ctype = self.headers.get("Content-Type", "")
        if "application/x-www-form-urlencoded" in ctype:
            m = re.search(r"charset=([\w-]+)", ctype)
            charset = m.group(1) if m else "utf-8"
            form = urllib.parse.parse_qs(body.decode(charset, "replace"), keep_blank_values=True, encoding=charset)
            params.update({k: v[-1] for k, v in form.items()})
        try:
            status, reply = self.app.handle(url.path, params)
        except Exception as e:  # e.g. the XMPP side is down
            self.log_error("error on %s: %r", url.path, e)
            status, reply = 500, fail("Server error: %s" % e)
        data = json.dumps(reply).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_POST = do_GET = serve


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        if isinstance(sys.exc_info()[1], (ssl.SSLError, ConnectionError)):  # port probes, clients going away
            return
        super().handle_error(request, client_address)


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--run-dir", required=True)
    ap.add_argument("--cert", required=True)
    ap.add_argument("--key", required=True)
    ap.add_argument("--xmpp-api", default="http://127.0.0.2:5280/dovetail")
    ap.add_argument("--bind", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=443)
    ap.add_argument("--pid-file", help="written with this process's id once the port is bound")
    args = ap.parse_args()

    Handler.app = App(args.run_dir, Xmpp(args.xmpp_api))
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(args.cert, args.key)
    httpd = Server((args.bind, args.port), Handler)
    httpd.socket = ctx.wrap_socket(httpd.socket, server_side=True, do_handshake_on_connect=False)
    if args.pid_file:
        with open(args.pid_file, "w") as f:
            f.write("%d\n" % os.getpid())
    print("dovetail stand-in on https://%s:%d/dovetail/" % (args.bind, args.port), flush=True)
    httpd.serve_forever()


if __name__ == "__main__":
    sys.exit(main())
