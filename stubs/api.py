#!/usr/bin/env python3
# Stand-in for the app's API server, which can't be had here: GET feedback/questions?siteID= answers the
# site's questions from questions.json; POST feedback keeps the feedback once every rating is 1 to 5.
import json, os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

QUESTIONS = json.load(open(os.path.join(os.path.dirname(__file__), 'questions.json')))
FEEDBACK = []


class Api(BaseHTTPRequestHandler):
    def reply(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header('Content-Length', len(data))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        site = parse_qs(urlsplit(self.path).query).get('siteID', [''])[0]
        self.reply(200, QUESTIONS.get(site, []))

    def do_POST(self):
        post = json.loads(self.rfile.read(int(self.headers['Content-Length'])))
        for q in QUESTIONS.get(post['siteID'], []):
            if q['fieldID'] != 'comments' and post['answers'].get(q['fieldID']) not in list('12345'):
                return self.reply(400, {'message': 'Please rate "%s" from 1 to 5.' % q['question']})
        FEEDBACK.append(post)
        print('Kept feedback', json.dumps(post), flush=True)
        self.reply(200, {'message': 'Thank you for your feedback!'})


ThreadingHTTPServer(('127.0.0.1', 8765), Api).serve_forever()
