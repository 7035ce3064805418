#!/usr/bin/env python3
# Stand-in for the app's API server (http://203.0.113.10/ApiV1/<Name>), which can't be had.
# Serves the endpoints the app calls from memory, seeded from seed.json, plus static files from files/.
# Usage: python3 api_server.py PORT  -> listens on 127.0.0.1:PORT, prints READY, runs until killed.
import copy
import json
import math
import os
import random
import sys
import threading
import time
import urllib.parse
from email import policy
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, "files")
PAGE_SIZE = 10
FLOWERS = {"1": (10, 1), "2": (90, 10), "3": (888, 100)}  # type -> (gold, flowers)
LEVELS = ["主任医师", "副主任医师", "主治医师", "住院医师"]
TYPES = {".png": "image/png", ".jpg": "image/jpeg", ".jpeg": "image/jpeg", ".pdf": "application/pdf",
         ".html": "text/html; charset=utf-8", ".txt": "text/plain; charset=utf-8"}

with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as f:
    DB = json.load(f)
DB.update({"sessions": {}, "codes": {}, "uploads": {}, "orders": [], "bookings": [], "card_orders": [],
           "recharges": [], "advice": []})
LOCK = threading.Lock()
SEQ = [2000]


class Fail(Exception):
    def __init__(self, msg, status="0"):
        Exception.__init__(self, msg)
        self.msg, self.status = msg, status


def now():
    return str(int(time.time()))


def next_id():
    SEQ[0] += 1
    return str(SEQ[0])


def ok(data=None, msg="成功"):
    r = {"status": "1", "msg": msg}
    if data is not None:
        r["data"] = data
    return r


def public(rec, *drop):
    return {k: v for k, v in rec.items() if k not in drop}


def find(table, key, value):
    for r in DB[table]:
        if r.get(key) == value:
            return r
    return None


def paged(items, p, size=PAGE_SIZE):
    try:
        page = max(1, int(p.get("page") or "1"))
    except ValueError:
        page = 1
    total = max(1, int(math.ceil(len(items) / float(size))))
    rows = items[(page - 1) * size:page * size]
    return {"page": {"page": str(page), "totalPage": str(total), "total": str(len(items))}, "result": rows}


def check_code(mobile, code):
    if not code or DB["codes"].get(mobile) != code:
        raise Fail("验证码错误")


def need(p, *names):
    for n in names:
        if not p.get(n, "").strip():
            raise Fail("请填写完整信息")


def expert_out(e):
    return public(e, "city")


def combo_out(c):
    return public(c, "items", "sub")


# ---- endpoints: fn(params, files, user) -> reply dict; user is the session's user (or None) ----

def ads(p, fl, u):
    return ok(copy.deepcopy(DB["ads"]))


def hot_list(p, fl, u):
    return ok({"combo": {"result": [combo_out(c) for c in DB["combos"][:4]]},
               "expert": {"result": [expert_out(e) for e in DB["experts"][:4]]},
               "service": {"result": copy.deepcopy(DB["services"][:4])}})


def login(p, fl, u):
    user = find("users", "mobile", p.get("mobile", ""))
    if user is None or user["password"] != p.get("password", ""):
        raise Fail("账号或密码错误")
    for sid in [s for s, uid in DB["sessions"].items() if uid == user["uid"]]:
        del DB["sessions"][sid]
    sid = "%032x" % random.getrandbits(128)
    DB["sessions"][sid] = user["uid"]
    r = ok(public(user, "password"), "登录成功")
    r["sessionid"] = sid
    return r


def send_sms(p, fl, u):
    mobile = p.get("mobile", "").strip()
    if not mobile:
        raise Fail("请输入手机号")
    if p.get("type") == "1" and find("users", "mobile", mobile):
        raise Fail("该手机号已注册")
    code = "%06d" % random.randint(0, 999999)
    DB["codes"][mobile] = code
    print("SMS %s %s" % (mobile, code), flush=True)
    return ok(None, "验证码已发送")


def register(p, fl, u):
    need(p, "mobile", "password")
    mobile = p["mobile"].strip()
    if find("users", "mobile", mobile):
        raise Fail("该手机号已注册")
    check_code(mobile, p.get("code", ""))
    uid = str(max(int(x["uid"]) for x in DB["users"]) + 1)
    DB["users"].append({"uid": uid, "mobile": mobile, "password": p["password"], "name": "", "avatar": "",
                        "id_number": "", "invite_code": "HY%04d" % random.randint(0, 9999), "gold": "0"})
    return ok(None, "注册成功")


def forget_password(p, fl, u):
    need(p, "mobile", "password")
    user = find("users", "mobile", p["mobile"].strip())
    if user is None:
        raise Fail("该手机号未注册")
    check_code(user["mobile"], p.get("code", ""))
    user["password"] = p["password"]
    return ok(None, "密码修改成功")


def logout(p, fl, u):
    DB["sessions"].pop(p.get("sessionid", ""), None)
    return ok(None, "退出成功")


def update_user(p, fl, u):
    if p.get("name"):
        u["name"] = p["name"]
    if p.get("id_number"):
        u["id_number"] = p["id_number"]
    if p.get("phone"):
        u["mobile"] = p["phone"]
    if "avatar" in fl:
        filename, content = fl["avatar"]
        ext = os.path.splitext(filename or "")[1].lower() or ".png"
        path = "upload/avatar/%s_%s%s" % (u["uid"], next_id(), ext)
        DB["uploads"][path] = content
        u["avatar"] = path
    return ok({"avatar": u["avatar"], "name": u["name"], "id_number": u["id_number"]}, "修改成功")


def department(p, fl, u):
    return ok(copy.deepcopy(DB["departments"]))


def expert_list(p, fl, u):
    mid = p.get("mid", "")
    rows = [expert_out(e) for e in DB["experts"] if not mid or e["mid"] == mid]
    if not rows:
        raise Fail("暂无数据")
    return ok(rows)


def matches_area(e, area):
    area = area.strip()
    if area.endswith("市") and len(area) > 2:
        area = area[:-1]
    return area in e["address"] or area in e.get("city", "") or e["address"] in area


def search_expert(p, fl, u):
    kw, mid, area, typ = (p.get(k, "").strip() for k in ("keywords", "mid", "address", "type"))
    rows = [e for e in DB["experts"]
            if (not kw or kw in e["name"] or kw in e["good_at"] or kw in e["hospital"])
            and (not mid or e["mid"] == mid) and (not area or matches_area(e, area))]
    if typ == "1":
        rows.sort(key=lambda e: -float(e["grade"] or 0))
    elif typ == "2":
        rows.sort(key=lambda e: LEVELS.index(e["level"]) if e["level"] in LEVELS else len(LEVELS))
    return ok({"result": [expert_out(e) for e in rows]})


def expert_view(p, fl, u):
    e = find("experts", "eid", p.get("eid", ""))
    if e is None:
        raise Fail("专家不存在")
    r = expert_out(e)
    revs = [public(v, "eid") for v in DB["reviews"] if v["eid"] == e["eid"]]
    r["review"] = sorted(revs, key=lambda v: -int(v["time"]))
    return ok(r)


def review(p, fl, u):
    e = find("experts", "eid", p.get("eid", ""))
    if e is None:
        raise Fail("专家不存在")
    if p.get("type") not in FLOWERS:
        raise Fail("请选择鲜花")
    cost, flowers = FLOWERS[p["type"]]
    gold = float(u["gold"])
    if gold < cost:
        raise Fail("余额不足")
    left = gold - cost
    u["gold"] = str(int(left)) if left == int(left) else str(left)
    e["flower"] = str(int(e["flower"] or 0) + flowers)
    DB["reviews"].append({"eid": e["eid"], "name": u["name"] or u["mobile"], "avatar": u["avatar"],
                          "comment": p.get("comment", ""), "type": p["type"], "time": now()})
    return ok(None, "送花成功")


def add_expert(p, fl, u):
    need(p, "eid", "name", "ytime", "phone")
    e = find("experts", "eid", p["eid"])
    if e is None:
        raise Fail("专家不存在")
    DB["orders"].append({"oid": next_id(), "uid": u["uid"], "eid": e["eid"], "name": p["name"], "phone": p["phone"],
                         "ytime": p["ytime"], "expert": e["name"], "hospital": e["hospital"]})
    return ok(None, "预约成功")


def order_list(p, fl, u):
    return ok([public(o, "uid", "eid") for o in DB["orders"] if o["uid"] == u["uid"]][::-1])


def user_exp(p, fl, u):
    seen, rows = set(), []
    for o in reversed(DB["orders"]):
        if o["uid"] == u["uid"] and o["eid"] not in seen:
            seen.add(o["eid"])
            r = expert_out(find("experts", "eid", o["eid"]))
            r["ytime"] = o["ytime"]
            rows.append(r)
    return ok(rows)


def hospital_list(p, fl, u):
    return ok(paged([public(h, "desc") for h in DB["hospitals"]], p))


def hospital_combo(p, fl, u):
    hid = p.get("hid", "")
    rows = [combo_out(c) for c in DB["combos"] if not hid or c["hid"] == hid]
    return ok(paged(rows, p, PAGE_SIZE if "page" in p else max(1, len(rows))))  # no page: the whole list


def search_combo(p, fl, u):
    kw = p.get("keywords", "").strip()
    return ok({"result": [combo_out(c) for c in DB["combos"]
                          if not kw or kw in c["title"] or kw in c["desc"] or kw in c["hospital"]]})


def combo(p):
    c = find("combos", "cid", p.get("cid", ""))
    if c is None:
        raise Fail("套餐不存在")
    return c


def combo_parse(p, fl, u):
    return ok(copy.deepcopy(combo(p)["items"]))


def combo_hospital(p, fl, u):
    h = find("hospitals", "hid", combo(p)["hid"])
    return ok({"logo": h["logo"], "desc": h["desc"]})


def combo_sub(p, fl, u):
    return ok(copy.deepcopy(combo(p)["sub"]))


def booking(p, fl, u):
    need(p, "cid", "tname", "phone", "id_number", "mobile", "stime")
    c = combo(p)
    check_code(p["mobile"].strip(), p.get("code", ""))
    tid = next_id()
    rec = {k: p.get(k, "") for k in ("tname", "tage", "gender", "marry", "price", "stime", "phone", "id_number",
                                      "yname", "mobile", "comment")}
    rec.update({"tid": tid, "uid": u["uid"], "cid": c["cid"], "title": c["title"], "hospital": c["hospital"], "time": now()})
    DB["bookings"].append(rec)
    return ok({"tid": tid}, "预约成功")


def user_combo(p, fl, u):
    booked = [{"tid": b["tid"], "title": b["title"], "hospital": b["hospital"], "time": b["stime"], "pdf": ""}
              for b in reversed(DB["bookings"]) if b["uid"] == u["uid"]]
    return ok(booked + [public(r, "uid") for r in DB["reports"] if r["uid"] == u["uid"]])


def news_list(p, fl, u):
    typ = p.get("type", "")
    rows = sorted([public(n, "content") for n in DB["news"] if not typ or n["type"] == typ],
                  key=lambda n: -int(n["time"]))
    return ok(paged(rows, p))


def news_view(p, fl, u):
    n = find("news", "new_id", p.get("new_id", ""))
    if n is None:
        raise Fail("文章不存在")
    return ok({"title": n["title"], "time": n["time"], "content": n["content"]})


def service(p, fl, u):
    return ok(paged(copy.deepcopy(DB["services"]), p))


def cards(p, fl, u):
    rows = [dict(c) for c in DB["cards"] if c["sid"] == p.get("sid", "")]
    if not rows:
        raise Fail("暂无数据")
    return ok(rows)


def card_con(p, fl, u):
    c = find("cards", "mid", p.get("mid", ""))
    if c is None:
        raise Fail("会员卡不存在")
    return ok(dict(c))


def buy_card(p, fl, u):
    need(p, "mid", "yname", "phone")
    c = find("cards", "mid", p["mid"])
    if c is None:
        raise Fail("会员卡不存在")
    check_code(p["phone"].strip(), p.get("code", ""))
    tid = next_id()
    DB["card_orders"].append({"tid": tid, "uid": u["uid"], "mid": c["mid"], "title": c["title"],
                              "price": p.get("price") or c["price"], "time": now()})
    return ok({"tid": tid, "mid": c["mid"]}, "下单成功")


def order_list_by_cards(p, fl, u):
    return ok([public(o, "uid", "mid") for o in DB["card_orders"] if o["uid"] == u["uid"]][::-1])


def recharge(p, fl, u):
    try:
        money = float(p.get("money", ""))
    except ValueError:
        money = 0
    if money <= 0:
        raise Fail("请输入充值金额")
    tid = next_id()
    DB["recharges"].append({"tid": tid, "uid": u["uid"], "money": p["money"], "time": now()})
    return ok({"tid": tid}, "下单成功")


def chg_log(p, fl, u):
    rows = [public(r, "uid") for r in DB["chglog"] if r["uid"] == u["uid"]]
    return ok(sorted(rows, key=lambda r: -int(r["time"])))


def advice(p, fl, u):
    if not p.get("content", "").strip():
        raise Fail("请输入反馈内容")
    DB["advice"].append({"uid": u["uid"], "content": p["content"], "time": now()})
    return ok(None, "提交成功")


# name -> (handler, needs login)
ROUTES = {
    "Ads": (ads, False), "HotList": (hot_list, False), "Login": (login, False), "Register": (register, False),
    "SendSms": (send_sms, False), "ForgetPassword": (forget_password, False), "Logout": (logout, False),
    "UpdateUser": (update_user, True), "Department": (department, False), "ExpertList": (expert_list, False),
    "SearchExpert": (search_expert, False), "ExpertView": (expert_view, False), "Review": (review, True),
    "AddExpert": (add_expert, True), "OrderList": (order_list, True), "UserExp": (user_exp, True),
    "HospitalList": (hospital_list, False), "HospitalCombo": (hospital_combo, False),
    "SearchCombo": (search_combo, False), "ComboParse": (combo_parse, False),
    "ComboHospital": (combo_hospital, False), "ComboSub": (combo_sub, False), "Booking": (booking, True),
    "UserCombo": (user_combo, True), "NewsList": (news_list, False), "NewsView": (news_view, False),
    "Service": (service, False), "Cards": (cards, False), "CardCon": (card_con, False),
    "BuyCard": (buy_card, True), "OrderListByCards": (order_list_by_cards, True),
    "Recharge": (recharge, True), "ChgLog": (chg_log, True), "Advice": (advice, True),
}


def call(name, p, fl):
    fn, need_login = ROUTES[name]
    sid = p.get("sessionid", "")
    user = None
    if name not in ("Login", "Logout") and sid:
        if sid not in DB["sessions"]:
            raise Fail("您的账号已在其他设备登录，请重新登录", "2")
        user = find("users", "uid", DB["sessions"][sid])
    if need_login and user is None:
        raise Fail("请先登录")
    return fn(p, fl, user)


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            body = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return body
                body += self.rfile.read(size)
                self.rfile.readline()
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n else b""

    def parse(self, query):
        params = {k: v[-1] for k, v in urllib.parse.parse_qs(query, keep_blank_values=True).items()}
        files = {}
        body = self.read_body()
        ctype = self.headers.get("Content-Type", "")
        if ctype.lower().startswith("multipart/form-data"):
            msg = BytesParser(policy=policy.HTTP).parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
            for part in msg.iter_parts():
                name = part.get_param("name", header="content-disposition")
                data = part.get_payload(decode=True) or b""
                if part.get_filename() is not None:
                    files[name] = (part.get_filename(), data)
                else:
                    params[name] = data.decode(part.get_content_charset() or "utf-8")
        elif body:
            params.update({k: v[-1] for k, v in urllib.parse.parse_qs(body.decode("utf-8"),
                                                                       keep_blank_values=True).items()})
        return params, files

    def send(self, code, ctype, data):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def handle_any(self):
        url = urllib.parse.urlsplit(self.path)
        path = urllib.parse.unquote(url.path)
        if path.startswith("/ApiV1/"):
            params, files = self.parse(url.query)
            name = path[len("/ApiV1/"):].strip("/")
            if name not in ROUTES:
                return self.send(404, "application/json; charset=utf-8", b'{"status": "0", "msg": "no such api"}')
            with LOCK:
                try:
                    reply = call(name, params, files)
                except Fail as e:
                    reply = {"status": e.status, "msg": e.msg}
            return self.send(200, "application/json; charset=utf-8", json.dumps(reply, ensure_ascii=False).encode("utf-8"))
        if self.command in ("GET", "HEAD"):
            rel = path.lstrip("/")
            ctype = TYPES.get(os.path.splitext(rel)[1].lower(), "application/octet-stream")
            with LOCK:
                data = DB["uploads"].get(rel)
            if data is not None:
                return self.send(200, ctype, data)
            full = os.path.normpath(os.path.join(FILES, rel))
            if full.startswith(FILES + os.sep) and os.path.isfile(full):
                with open(full, "rb") as f:
                    return self.send(200, ctype, f.read())
        self.send(404, "text/plain; charset=utf-8", b"not found")

    do_GET = do_POST = do_HEAD = handle_any


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("READY", flush=True)
    server.serve_forever()
