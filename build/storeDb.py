#!/usr/bin/env python3
# Builds src/main/assets/storeDb, the database global.G copies on a fresh install: the schema of
# Database.DbHelper.onCreate, user_version 1 (DB_VERSION), one logged-out tbl_settings row and the
# 31 provinces (state_id 1..31 in Persian order) with a few of their cities.
# Defaults are state 8 / city 280: RegisterActivity selects state index 8 - 1 and city index 12,
# so Tehran city (id 280) is the 13th city of state 8 (ids 268..279 come before it).
import os, sqlite3
STATES = """آذربایجان شرقی: تبریز، مراغه، مرند، میانه، اهر
آذربایجان غربی: ارومیه، خوی، مهاباد، میاندوآب، بوکان
اردبیل: اردبیل، پارس‌آباد، مشگین‌شهر، خلخال
اصفهان: اصفهان، کاشان، نجف‌آباد، خمینی‌شهر، شاهین‌شهر
البرز: کرج، فردیس، نظرآباد، هشتگرد
ایلام: ایلام، دهلران، آبدانان، مهران
بوشهر: بوشهر، برازجان، گناوه، کنگان
تهران: اسلامشهر، پاکدشت، پردیس، پیشوا، دماوند، رباط‌کریم، ری، شهریار، فیروزکوه، قدس، قرچک، ملارد، تهران، ورامین، نسیم‌شهر
چهارمحال و بختیاری: شهرکرد، بروجن، فارسان، لردگان
خراسان جنوبی: بیرجند، قائن، فردوس، طبس
خراسان رضوی: مشهد، نیشابور، سبزوار، تربت حیدریه، قوچان
خراسان شمالی: بجنورد، شیروان، اسفراین، جاجرم
خوزستان: اهواز، دزفول، آبادان، خرمشهر، اندیمشک
زنجان: زنجان، ابهر، خرمدره، قیدار
سمنان: سمنان، شاهرود، دامغان، گرمسار
سیستان و بلوچستان: زاهدان، زابل، چابهار، ایرانشهر
فارس: شیراز، مرودشت، کازرون، جهرم، فسا
قزوین: قزوین، تاکستان، بوئین‌زهرا، آبیک
قم: قم، جعفریه، کهک، سلفچگان
کردستان: سنندج، سقز، مریوان، بانه
کرمان: کرمان، رفسنجان، سیرجان، بم، جیرفت
کرمانشاه: کرمانشاه، اسلام‌آباد غرب، هرسین، کنگاور
کهگیلویه و بویراحمد: یاسوج، دوگنبدان، دهدشت، لیکک
گلستان: گرگان، گنبد کاووس، علی‌آباد کتول، بندر ترکمن
گیلان: رشت، بندر انزلی، لاهیجان، لنگرود، آستارا
لرستان: خرم‌آباد، بروجرد، دورود، الیگودرز
مازندران: ساری، بابل، آمل، قائم‌شهر، چالوس
مرکزی: اراک، ساوه، خمین، محلات
هرمزگان: بندرعباس، قشم، میناب، بندر لنگه
همدان: همدان، ملایر، نهاوند، تویسرکان
یزد: یزد، میبد، اردکان، بافق"""
out = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets", "storeDb")
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.executescript("""
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE tbl_settings (registered INTEGER, app_key TEXT, profile_id INTEGER);
INSERT INTO tbl_settings VALUES (0, '0', 0);
CREATE TABLE tbl_city (id INTEGER PRIMARY KEY AUTOINCREMENT, city TEXT, state_id INTEGER, state TEXT);
PRAGMA user_version = 1;
""")
city_id = 1
for state_id, line in enumerate(STATES.split("\n"), 1):
    state, cities = line.split(": ")
    if state_id == 8:
        city_id = 268
    for city in cities.split("، "):
        db.execute("INSERT INTO tbl_city VALUES (?, ?, ?, ?)", (city_id, city, state_id, state))
        city_id += 1
db.commit()
db.execute("PRAGMA page_size = 1024")
db.execute("VACUUM")
db.close()
