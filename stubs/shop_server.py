# Stand-in for the shop's backend server, which cannot be had. The app talks to it under
# Robolectric; it implements the contract in shared/notes/api.md from an in-memory copy of
# shop_seed.json. Python 3.11, standard library only.
#   python3 stubs/shop_server.py [--port N] [--seed PATH]
import argparse
import json
import re
import secrets
import struct
import sys
import threading
import traceback
import zlib
from datetime import date
from functools import lru_cache
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, unquote

PAGE_SIZE = 10
SETTING_KEYS = ("app_version", "store_version", "app_owner_name", "app_owner_card", "zenrerix_text",
                "zenrerix_menu", "app_about", "app_name", "app_url", "pay_id", "comment_status",
                "comment_publish_status", "product_price_status")
PROFILE_KEYS = ("id", "username", "name", "email", "mobile", "address", "postal_code", "state_id", "city_id")
POST_KEYS = {"1": "post", "2": "pishtaz", "3": "motor"}   # mystorepost_type -> postprice key
PAY_TYPES = {"1": "door", "2": "gateway", "3": "card"}     # mystorepay_type, as CartFragment sets it
APK = b"PK\x05\x06" + bytes(18)                            # an empty zip archive


def to_int(text, default=None):
    try:
        return int(str(text).strip())
    except (TypeError, ValueError):
        return default


def jalali(d=None):
    """Today (or d) as the Jalali display date 'YYYY/MM/DD' that created_at fields carry."""
    d = d or date.today()
    gy, gm, gd = d.year, d.month, d.day
    gy2 = gy + 1 if gm > 2 else gy
    days = (355666 + 365 * gy + (gy2 + 3) // 4 - (gy2 + 99) // 100 + (gy2 + 399) // 400 + gd
            + (0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)[gm - 1])
    jy = -1595 + 33 * (days // 12053)
    days %= 12053
    jy += 4 * (days // 1461)
    days %= 1461
    if days > 365:
        jy += (days - 1) // 365
        days = (days - 1) % 365
    jm, jd = (1 + days // 31, 1 + days % 31) if days < 186 else (7 + (days - 186) // 30, 1 + (days - 186) % 30)
    return f"{jy}/{jm:02d}/{jd:02d}"


@lru_cache(maxsize=512)
def png(name):
    """A 64x64 solid-colour PNG whose colour is derived from the picture's name."""
    c = zlib.crc32(name.encode("utf-8")).to_bytes(4, "big")
    rgb = bytes(48 + b % 176 for b in c[1:])
    w = h = 64

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress((b"\x00" + rgb * w) * h, 9)) + chunk(b"IEND", b""))


def ok(**kw):
    return {"status": "true", **kw}


def fail(message, **kw):
    return {"status": "false", "message": message, **kw}


def page_of(items, page):
    n = to_int(page)
    if n is None or n < 1:
        return None
    return items[(n - 1) * PAGE_SIZE:n * PAGE_SIZE]


def final_price(p):
    return p["price"] - p["price"] * p["discount"] // 100


SORTS = {   # productsort header -> key; ties go to the newer (higher) id
    "0": lambda p: (-p["id"],),
    "1": lambda p: (-p["discount"], -p["id"]),
    "2": lambda p: (-p["sold"], -p["id"]),
    "3": lambda p: (-p["visits"], -p["id"]),
    "4": lambda p: (final_price(p), -p["id"]),
    "5": lambda p: (-final_price(p), -p["id"]),
}


def parse_items(text):
    """mystoreorder_item: 'product_id|quantity|discount|price' joined with '~' (CartFragment)."""
    items = []
    for part in (text or "").split("~"):
        part = part.strip()
        if not part or part == "null":
            continue
        pid, qty, disc, price = (int(x) for x in part.split("|"))   # ValueError if malformed
        if qty < 1 or price < 0 or not 0 <= disc <= 100:
            raise ValueError(part)
        items.append({"product_id": pid, "quantity": qty, "discount": disc, "price": price})
    return items


class Req:
    def __init__(self, headers, form):
        self.headers, self.form = headers, form

    def h(self, name, default=""):
        return (self.headers.get(name) or default).strip()

    def f(self, name):
        return self.form.get(name, "").strip()

    def customer(self):
        return to_int(self.h("customerid", "0"), 0)


class Shop:
    def __init__(self, seed, base):
        self.base = base
        self.lock = threading.Lock()
        self.settings = dict(seed["settings"])
        self.categories = {c["id"]: dict(c) for c in seed["categories"]}
        self.products = {p["id"]: dict(p) for p in seed["products"]}
        self.articles = sorted(seed["articles"], key=lambda a: -a["id"])
        self.slides = seed["slides"]
        self.users = {u["id"]: dict(u) for u in seed["users"]}
        self.shipping = seed["shipping"]
        self.orders = [dict(o) for o in seed["orders"]]
        self.comments = [dict(c) for c in seed["comments"]]
        self.likes = {int(k): set(v) for k, v in seed.get("likes", {}).items()}
        self.messages = []

    # ---- output shapes -------------------------------------------------------------------
    def x(self, text):
        return text.replace("{base}", self.base) if isinstance(text, str) else text

    def img(self, name):
        return f"{self.base}/img/{name}.png"

    def category(self, c):
        return {"id": c["id"], "title": c["title"], "description": c["description"],
                "parent_id": None if c["parent_id"] is None else str(c["parent_id"]),
                "image": self.img(c.get("image", f"category-{c['id']}"))}

    def item(self, p):
        cat = self.categories.get(p["category_id"], {})
        return {"id": p["id"], "title": p["title"], "category_id": str(p["category_id"]),
                "category_title": cat.get("title", ""), "image": self.img(p.get("image", f"product-{p['id']}")),
                "price": str(p["price"]), "discount": str(p["discount"]),
                "quantity": str(p["quantity"]), "visits": str(p["visits"])}

    def article(self, a):
        return {"id": a["id"], "title": a["title"], "abstract": a["abstract"], "body": self.x(a["body"]),
                "created_at": a["created_at"], "image": self.img(a.get("image", f"article-{a['id']}"))}

    def profile(self, u, with_key=False):
        d = {k: u.get(k) for k in PROFILE_KEYS}
        if with_key:
            d["app_key"] = u["app_key"]
        return d

    def sorted_products(self, products, sort):
        return sorted(products, key=SORTS.get(sort, SORTS["0"]))

    def product_page(self, req, products, page):
        rows = page_of(self.sorted_products(products, req.h("productsort", "0")), page)
        if rows is None:
            return fail("شماره صفحه نامعتبر است")
        return ok(product=[self.item(p) for p in rows])

    def published(self, pid):
        return [{"id": c["id"], "message": c["message"], "created_at": c["created_at"]}
                for c in sorted(self.comments, key=lambda c: -c["id"])
                if c["product_id"] == pid and c["published"]]

    def user(self, uid):
        u = self.users.get(to_int(uid, 0))
        return None if u is None or u.get("blocked") else u

    def in_category(self, cid):
        ids = {cid} | {c["id"] for c in self.categories.values() if c["parent_id"] == cid}
        return [p for p in self.products.values() if p["category_id"] in ids]

    def order_total(self, o):
        return sum(i["quantity"] * final_price(i) for i in o["items"])

    def shipping_rule(self, city):
        return self.shipping.get(str(city).strip(), self.shipping["default"])

    # ---- GET -----------------------------------------------------------------------------
    def g_splash(self, req, uid=None):
        if self.settings.get("maintenance"):             # optional seed setting: the store is closed
            return fail(self.settings["maintenance"])
        uid = req.h("customerid") if uid is None else uid
        u = self.users.get(to_int(uid, 0))
        prof = None if u is None else "blocked" if u.get("blocked") else self.profile(u)
        ps = list(self.products.values())
        offers = [p for p in ps if p["discount"] > 0]
        strip = lambda items, sort: [self.item(p) for p in self.sorted_products(items, sort)[:PAGE_SIZE]]
        return ok(**{k: self.x(str(self.settings[k])) for k in SETTING_KEYS},
                  profile=prof,
                  slider=[{"id": s["id"], "image": self.img(s.get("image", f"slide-{s['id']}")),
                           "url": s["url"], "product_id": None if s["product_id"] is None else str(s["product_id"])}
                          for s in self.slides],
                  category=[self.category(c) for c in self.categories.values() if c["parent_id"] is None],
                  offeredProduct=strip(offers, "1"), newProduct=strip(ps, "0"),
                  bestSellingProduct=strip(ps, "2"),
                  article=[self.article(a) for a in self.articles[:PAGE_SIZE]])

    def g_category(self, req, cid=None):
        parent = None if cid is None else to_int(cid)
        if cid is not None and parent not in self.categories:
            return fail("دسته بندی یافت نشد")
        return ok(category=[self.category(c) for c in self.categories.values() if c["parent_id"] == parent])

    def g_categoryproducts(self, req, cid, page):
        if to_int(cid) not in self.categories:
            return fail("دسته بندی یافت نشد")
        return self.product_page(req, self.in_category(to_int(cid)), page)

    def g_products(self, req, cid, page):
        # The app always sends the literal 0 (all products); another id filters by category.
        cid = to_int(cid, 0)
        if cid and cid not in self.categories:
            return fail("دسته بندی یافت نشد")
        return self.product_page(req, self.in_category(cid) if cid else list(self.products.values()), page)

    def g_likedproducts(self, req, _zero, page):
        if self.user(req.customer()) is None:
            return fail("لطفا وارد حساب کاربری خود شوید")
        liked = self.likes.get(req.customer(), set())
        return self.product_page(req, [p for p in self.products.values() if p["id"] in liked], page)

    def g_searchproduct(self, req, query, page):
        q = " ".join(query.replace("_", " ").split()).casefold()
        return self.product_page(req, [p for p in self.products.values() if q in p["title"].casefold()], page)

    def g_product(self, req, pid):
        p = self.products.get(to_int(pid))
        if p is None:
            return fail("محصول یافت نشد")
        p["visits"] += 1
        d = self.item(p)
        d.update(description=self.x(p["description"]), size=p["size"], color=p["color"], weight=p["weight"],
                 liked="1" if p["id"] in self.likes.get(req.customer(), ()) else "0")
        related = [self.item(self.products[r]) for r in p.get("related", []) if r in self.products]
        return ok(product=d, related_products=related, comments=self.published(p["id"]))

    def g_comments(self, req, pid, page):
        if to_int(pid) not in self.products:
            return fail("محصول یافت نشد")
        rows = page_of(self.published(to_int(pid)), page)
        return fail("شماره صفحه نامعتبر است") if rows is None else ok(comments=rows)

    def g_articles(self, req, _zero, page):
        rows = page_of(self.articles, page)
        return fail("شماره صفحه نامعتبر است") if rows is None else ok(article=[self.article(a) for a in rows])

    def g_orderhistory(self, req):
        uid = req.customer()
        if self.user(uid) is None:
            return fail("لطفا وارد حساب کاربری خود شوید")
        mine = sorted((o for o in self.orders if o["user_id"] == uid), key=lambda o: -o["id"])
        return ok(orders=[{"id": o["id"], "name": o["name"], "created_at": o["created_at"],
                           "price": str(self.order_total(o)), "shipping_price": str(o["shipping_price"]),
                           "status": o["status"]} for o in mine])

    def g_orderhistoryitems(self, req, oid):
        o = next((o for o in self.orders if o["id"] == to_int(oid) and o["user_id"] == req.customer()), None)
        if o is None:
            return fail("سفارش یافت نشد")
        rows = []
        for i in o["items"]:
            p = self.products.get(i["product_id"], {"title": "", "id": i["product_id"]})
            rows.append({"id": i["product_id"], "title": p["title"], "quantity": i["quantity"],
                         "price": str(final_price(i)),   # per unit, as paid
                         "image": self.img(p.get("image", f"product-{i['product_id']}"))})
        return ok(order_items=rows)

    def g_checkorderstatus(self, req, code):
        code = code.strip()
        o = next((o for o in self.orders if code and code in (str(o["id"]), o.get("auth_key"), o.get("pay_ref_code"))), None)
        if o is None:
            return fail("سفارش مورد نظر یافته نشد", order_status=None)
        return ok(order_status=o["status"], message="")

    # ---- POST ----------------------------------------------------------------------------
    def p_login(self, req):
        u = next((u for u in self.users.values() if u["username"] == req.f("mystoreusername")), None)
        if u is None or u["password"] != req.f("mystorepassword"):
            return fail("نام کاربری یا رمز عبور اشتباه است", profile=None)
        if u.get("blocked"):
            return fail("حساب شما موقتا مسدود شده است لطفا با ما تماس بگیرید", profile=None)
        return ok(message="خوش آمدید", profile=self.profile(u, True))

    def taken(self, username):
        return any(u["username"].casefold() == username.casefold() for u in self.users.values())

    def p_checkusername(self, req):
        name = req.f("mystoreusername")
        return ok(message="نام کاربری آزاد است") if name and not self.taken(name) else fail("نام کاربری تکراری است")

    def p_register(self, req):
        name, username = req.f("mystorename"), req.f("mystoreusername")
        password, email = req.f("mystoreuserpassword"), req.f("mystoreuseremail")
        if len(username) < 3 or self.taken(username):
            return fail("نام کاربری تکراری یا نامعتبر است", profile=None)
        if not name or not email or len(password) < 6:
            return fail("لطفا تمامی فیلدها را درست تکمیل کنید", profile=None)
        u = {"id": max(self.users, default=0) + 1, "username": username, "password": password, "name": name,
             "email": email, "mobile": None, "address": None, "postal_code": None,
             "state_id": to_int(req.f("mystoreuserstate"), 8), "city_id": to_int(req.f("mystoreusercity"), 280),
             "app_key": secrets.token_hex(16), "blocked": False}
        self.users[u["id"]] = u
        return ok(message="ثبت نام با موفقیت انجام شد", profile=self.profile(u, True))

    def p_contact(self, req):
        msg = {k: req.f(k) for k in ("mystorename", "mystoreemail", "mystoremessage")}
        if not all(msg.values()):
            return fail("لطفا تمامی فیلدها را تکمیل کنید")
        self.messages.append(dict(msg, customer=req.customer(), created_at=jalali()))
        return ok(message="پیام شما با موفقیت ارسال شد")

    def p_postprice(self, req):
        rule = self.shipping_rule(req.f("city"))
        return ok(message="هزینه ارسال دریافت شد", price={k: str(rule[k]) for k in (
            "post", "pishtaz", "motor", "delivery_type", "door_payment", "online_payment", "card_payment")})

    def p_ordersubmit(self, req):
        none = {"order_code": None, "auth_key": None}
        uid = to_int(req.f("mystoreuser_id") or req.h("customerid"), 0)
        if self.user(uid) is None:
            return fail("لطفا وارد حساب کاربری خود شوید", **none)
        if not all(req.f(k) for k in ("mystorename", "mystoremobile", "mystorepostal_code", "mystoreaddress")):
            return fail("لطفا تمامی قسمت های ستاره دار را تکمیل نمایید", **none)
        try:
            items = parse_items(req.f("mystoreorder_item"))
        except ValueError:
            items = []
        if not items or any(i["product_id"] not in self.products for i in items):
            return fail("اقلام سفارش نامعتبر است", **none)
        pay, post = req.f("mystorepay_type"), req.f("mystorepost_type") or "1"
        if pay not in PAY_TYPES or post not in POST_KEYS:
            return fail("نوع ارسال یا پرداخت نامعتبر است", **none)
        o = {"id": max((o["id"] for o in self.orders), default=1000) + 1, "user_id": uid, "items": items,
             "status": "0", "created_at": jalali(), "post_type": post, "pay_type": pay,
             "auth_key": secrets.token_hex(16) if PAY_TYPES[pay] == "gateway" else "",
             **{k: req.f("mystore" + k) for k in ("name", "mobile", "postal_code", "state_id", "city_id",
                                                  "address", "description", "pay_ref_code")}}
        # Shipping is recomputed the way CartFragment does it: the method's price, "free" = 0,
        # and nothing when the items total is strictly above the delivery_type threshold.
        rule, total = self.shipping_rule(o["city_id"]), self.order_total(o)
        cost = 0 if rule[POST_KEYS[post]] == "free" else to_int(rule[POST_KEYS[post]], 0)
        threshold = to_int(rule["delivery_type"], 0)
        o["shipping_price"] = 0 if threshold and total > threshold else cost
        self.orders.append(o)
        if PAY_TYPES[pay] == "gateway":
            return ok(message="در حال انتقال به درگاه پرداخت", order_code=None, auth_key=o["auth_key"])
        return ok(message="سفارش شما با موفقیت ثبت شد", order_code=str(o["id"]), auth_key="")

    def p_setlike(self, req):
        uid, pid = req.customer(), to_int(req.f("product_id"))
        if self.user(uid) is None or pid not in self.products:
            return fail("امکان ثبت علاقه مندی نیست")
        liked = self.likes.setdefault(uid, set())
        if pid in liked:
            liked.discard(pid)
            return fail("از علاقه مندی ها حذف شد")
        liked.add(pid)
        return ok(message="به علاقه مندی ها اضافه شد")

    def p_setcomment(self, req):
        uid = to_int(req.f("user_id") or req.h("customerid"), 0)
        pid, text = to_int(req.f("product_id")), req.f("message")
        if self.user(uid) is None:
            return fail("لطفا وارد حساب کاربری خود شوید")
        if pid not in self.products or not text:
            return fail("خطا در ثبت دیدگاه")
        publish = str(self.settings.get("comment_publish_status")) == "1"
        self.comments.append({"id": max((c["id"] for c in self.comments), default=0) + 1, "product_id": pid,
                              "user_id": uid, "message": text, "created_at": jalali(), "published": publish})
        return ok(message="دیدگاه شما ثبت شد" if publish else "دیدگاه شما پس از تایید نمایش داده می شود")

    def edit(self, req, form_key, field, label):
        u, value = self.user(req.customer()), req.f(form_key)
        if u is None:
            return fail("لطفا وارد حساب کاربری خود شوید")
        if not value:
            return fail(f"{label} وارد نشده است")
        u[field] = value
        return ok(message=f"{label} با موفقیت ویرایش شد")

    def p_editemail(self, req):
        return self.edit(req, "mystoreorderemail", "email", "ایمیل")

    def p_editmobile(self, req):
        return self.edit(req, "mystoreordermobile", "mobile", "شماره موبایل")

    def p_editpostalcode(self, req):
        return self.edit(req, "mystoreorderpostalcode", "postal_code", "کد پستی")

    def p_editaddress(self, req):
        return self.edit(req, "mystoreorderaddress", "address", "آدرس")

    def p_editpass(self, req):
        u = self.user(req.customer())
        if u is None:
            return fail("لطفا وارد حساب کاربری خود شوید")
        if u["password"] != req.f("mystorelastuserpass"):
            return fail("رمز عبور فعلی اشتباه است")
        if len(req.f("mystorenewuserpass")) < 6:
            return fail("رمز عبور جدید باید حداقل ۶ کاراکتر باشد")
        u["password"] = req.f("mystorenewuserpass")
        return ok(message="رمز عبور با موفقیت تغییر کرد")

    def p_setpayauth(self, req):
        return ok()


GET_ARGS = {"splash": (0, 1), "category": (0, 1), "categoryproducts": (2,), "products": (2,),
            "likedproducts": (2,), "searchproduct": (2,), "product": (1,), "comments": (2,),
            "articles": (2,), "orderhistory": (0,), "orderhistoryitems": (1,), "checkorderstatus": (1,)}
POSTS = ("login", "checkusername", "register", "contact", "postprice", "ordersubmit", "setlike", "setcomment",
         "editemail", "editmobile", "editpostalcode", "editaddress", "editpass", "setpayauth")


class Handler(BaseHTTPRequestHandler):
    shop: Shop = None
    server_version = "ShopStub/1.0"

    def log_message(self, *args):
        pass

    def do_GET(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def reply(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def parse_request(self):
        # The app sends typed text raw in the path. http.server splits the request line, decoded as
        # latin-1, on whitespace, and UTF-8 bytes such as 0x85 count as such: percent-encode them first.
        self.raw_requestline = re.sub(rb"[\x80-\xff]", lambda m: b"%%%02X" % m[0][0], self.raw_requestline)
        return super().parse_request()

    def dispatch(self, method):
        path = self.path.split("?", 1)[0].split("#", 1)[0]
        form = {}
        if method == "POST":
            body = self.rfile.read(to_int(self.headers.get("Content-Length"), 0)).decode("utf-8", "replace")
            form = {k: v[-1] for k, v in parse_qs(body, keep_blank_values=True).items()}
        if path == "/demo.apk":
            return self.reply(200, APK, "application/vnd.android.package-archive")
        if path.startswith("/img/"):
            return self.reply(200, png(unquote(path[5:])), "image/png")
        if not path.startswith("/api/"):
            return self.reply(404, b"not found\n", "text/plain; charset=utf-8")
        segs = [unquote(s) for s in path[5:].split("/")]
        if len(segs) > 1 and segs[-1] == "":
            segs.pop()                                   # "splash/" is served like "splash"
        name, args = segs[0], segs[1:]
        if method == "GET" and len(args) in GET_ARGS.get(name, ()):
            fn = getattr(self.shop, "g_" + name)
        elif method == "POST" and name in POSTS and not args:
            fn = getattr(self.shop, "p_" + name)
        else:
            fn = None
        try:
            with self.shop.lock:
                answer = fail("مسیر نامعتبر است") if fn is None else fn(Req(self.headers, form), *args)
        except Exception:
            traceback.print_exc(file=sys.stderr)
            answer = fail("خطای داخلی سرور")
        self.reply(200, json.dumps(answer, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")


def main():
    ap = argparse.ArgumentParser(description="Stand-in shop server for the app's tests.")
    ap.add_argument("--port", type=int, default=8080)
    ap.add_argument("--seed", default=str(Path(__file__).resolve().parent / "shop_seed.json"))
    opts = ap.parse_args()
    with open(opts.seed, encoding="utf-8") as fh:
        seed = json.load(fh)
    server = ThreadingHTTPServer(("127.0.0.1", opts.port), Handler)
    server.daemon_threads = True
    port = server.server_address[1]
    Handler.shop = Shop(seed, f"http://127.0.0.1:{port}")
    print(f"listening http://127.0.0.1:{port}/api/", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
