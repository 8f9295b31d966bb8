#!/usr/bin/env python3
"""Stand-in for the survey portal server behind Common.url, which can't be had here.

A small working replacement, written from the app's callers: it answers the form POSTs under
/api/ that the app sends, from portal.json beside it and from what it has received in this run
(kept in memory). It prints one line per POST. It also answers GET for the option pictures
that its questions name (optionImage, a path under /api/), from images/ beside it.

ValidateImei.php is the app's subscription check, and this stand-in always refuses it: a device
registered in this run gets StatusCode 100 with regflag 0 (subscription expired), any other
device 104, a request with no device id 107.

    python3 stubs/portal.py [port]      port 0 picks a free one; the first line printed names it
"""
import datetime
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
IMAGES = os.path.join(HERE, "images")
with open(os.path.join(HERE, "portal.json"), encoding="utf-8") as f:
    DATA = json.load(f)

REGISTER_FIELDS = ("imei", "name", "phone", "email", "address", "industry")
registrations, feedbacks, errors = [], [], []


def read_json(fields, name):
    try:
        return json.loads(fields[name])
    except (KeyError, ValueError):
        return None


def client_of(device):
    return next((c for c in DATA["clients"] if device in c["devices"]), None)


def validate_imei(fields):
    imei = fields.get("imei", "")
    if not imei:
        return {"StatusCode": "107", "Message": "No device id was sent."}
    if any(r["imei"] == imei for r in registrations):
        return {"StatusCode": "100", "regflag": "0"}
    return {"StatusCode": "104", "Message": "This device is not registered."}


def register(fields):
    reg = read_json(fields, "json")
    if not isinstance(reg, dict) or not all(str(reg.get(k, "")).strip() for k in REGISTER_FIELDS):
        return {"StatusCode": "106", "Message": "The registration is incomplete."}
    if any(r["email"].lower() == reg["email"].lower() for r in registrations):
        return {"StatusCode": "100", "Message": "yes"}
    registrations.append(reg)
    return {"StatusCode": "100", "Message": "no"}


def get_industry(fields):
    return {"StatusCode": "100", "data": DATA["industries"]}


def get_question(fields):
    """The client's questions as flat rows, one row per option, the rows of a question together."""
    client = client_of(fields.get("id", ""))
    rows = []
    for q in client["questions"] if client else []:
        eng, hindi, marathi, gujarati = q["text"]
        for option_id, o_eng, o_hindi, o_marathi, o_gujarati, value, *image in q["options"]:
            rows.append({"QuestionId": q["QuestionId"], "QuestionEng": eng, "QuestionHindi": hindi,
                         "QuestionMarathi": marathi, "QuestionGujarati": gujarati,
                         "optionType": q["optionType"], "QuestionType": q["QuestionType"],
                         "OptionId": option_id, "optionEng": o_eng, "optionHindi": o_hindi,
                         "optionMarathi": o_marathi, "optionGujarati": o_gujarati,
                         "optionImage": image[0] if image else "",
                         "ClientQuesId": q["ClientQuesId"], "optionValue": value})
    return rows


def add_feedback(fields):
    feedback = read_json(fields, "feedback")
    if not isinstance(feedback, dict):
        return {"StatusCode": "105", "Message": "The feedback could not be read."}
    if client_of(str(feedback.get("Device", ""))) is None:
        return {"StatusCode": "103", "Message": "This device is not known to the portal."}
    if not isinstance(feedback.get("feedback"), list):
        return {"StatusCode": "105", "Message": "The feedback has no answers."}
    feedbacks.append(feedback)
    return {"StatusCode": "100", "weekno": str(datetime.date.today().isocalendar()[1])}


def upload_error(fields):
    errors.append(read_json(fields, "json"))
    return {"StatusCode": "100"}


PAGES = {"ValidateImei.php": validate_imei, "Register.php": register, "GetIndustry.php": get_industry,
         "GetQuestion.php": get_question, "AddFeedback.php": add_feedback, "UploadError.php": upload_error}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        name = self.path[len("/api/images/"):] if self.path.startswith("/api/images/") else ""
        if name not in os.listdir(IMAGES):
            self.send_error(404)
            return
        with open(os.path.join(IMAGES, name), "rb") as f:
            self.send(f.read(), "image/png")

    def do_POST(self):
        page = PAGES.get(self.path[len("/api/"):]) if self.path.startswith("/api/") else None
        if page is None:
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        fields = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        answer = page(fields)
        print(json.dumps({"page": self.path[len("/api/"):], "fields": fields, "answer": answer},
                         ensure_ascii=False), flush=True)
        self.send(json.dumps(answer, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def send(self, data, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler)
    print("portal stand-in listening on http://127.0.0.1:%d/api/" % server.server_port, flush=True)
    server.serve_forever()
