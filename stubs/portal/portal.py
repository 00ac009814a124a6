#!/usr/bin/env python3
"""Stand-in for the desktop-cloud portal server that UDT talks to.

    python3 portal.py PORT [--data data.json] [--store DIR]

Serves on 127.0.0.1:PORT. Every API call is a POST with a JSON body; every reply is
{"errCode": 200, "errMsg": "", "data": ...}. Accounts, trusted sites, patches, the upgrade,
notices, questions and receiver recommendations come from the data file; "{portal}" in it stands
for this server's own address. Tokens live in memory, so a restart forgets every session. Computer
reports are appended to reports.jsonl in the store folder. GET /files/NAME serves files/NAME."""
import json
import os
import secrets
import sys
import tempfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.realpath(__file__))
SESSION_OUT = {'errCode': 301, 'errMsg': '登录过期，请重新登录'}


class Portal:
    def __init__(self, data, store):
        self.data, self.store, self.tokens = data, store, {}
        os.makedirs(store, exist_ok=True)

    def user(self, body):
        return self.tokens.get(body.get('TokenId') or body.get('Token'))

    def call(self, path, body):
        if path == '/Certification/CheckConnection':
            return ok(None)
        if path == '/Certification/PortalLoginJava/':
            account = self.data['accounts'].get(body.get('UserName') or '')
            if account is None or account != body.get('PassWord'):
                return {'errCode': 201, 'errMsg': '账号或密码错误'}
            token = secrets.token_hex(16)
            self.tokens[token] = body['UserName']
            return ok({'Token': token})
        user = self.user(body)
        if user is None:
            return SESSION_OUT
        if path == '/Certification/PortalLoginOutJava/':
            self.tokens.pop(body.get('TokenId'), None)
            return ok(None)
        if path == '/Certification/UploadComputerDataJava/':
            report = dict(body, TokenId=None, ReceivedFor=user)
            with open(os.path.join(self.store, 'reports.jsonl'), 'a', encoding='utf-8') as f:
                f.write(json.dumps(report, ensure_ascii=False) + '\n')
            return ok(None)
        if path == '/Certification/getTrustedSitesJava/':
            return ok(self.data['trustedSites'])
        if path == '/KnowledgeBase/getPatchsJava/':
            return ok(self.data['patches'])
        if path == '/KnowledgeBase/UpgradeViewJava/':
            return ok(next((u for u in self.data['upgrades'] if u['MatchOS'] == body.get('MatchOS')), None))
        if path == '/KnowledgeBase/getNoticeListJava/':
            return ok([{k: n[k] for k in ('Id', 'Title', 'ShowDateStr', 'IsTop')} for n in self.data['notices']])
        if path == '/KnowledgeBase/getNoticeDetailJava/':
            return ok(next(({k: n[k] for k in ('Id', 'Title', 'HtmlBody')} for n in self.data['notices']
                            if n['Id'] == body.get('noticeId')), None))
        if path == '/KnowledgeBase/getRecommendReceiver/':
            os_version = (body.get('OSVersion') or '').lower()
            return ok({'list': [r for r in self.data['receivers']
                                if not r['OSVersion'] or r['OSVersion'].lower() in os_version]})
        if path == '/Certification/GetUDTQAList/':
            qa, page, size = self.data['questions'], max(int(body.get('Page') or 1), 1), max(int(body.get('Size') or 10), 1)
            return ok({'list': [{'Id': q['Id'], 'Title': q['Title']} for q in qa[(page - 1) * size:page * size]],
                       'pages': (len(qa) + size - 1) // size, 'totalCount': len(qa)})
        if path == '/Certification/GetUDTQADetail/':
            return ok(next((q for q in self.data['questions'] if q['Id'] == body.get('Id')), None))
        return None


def ok(data):
    return {'errCode': 200, 'errMsg': '', 'data': data}


class Handler(BaseHTTPRequestHandler):
    portal = None

    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        raw = self.rfile.read(length) if length else b''
        try:
            body = json.loads(raw or b'{}')
        except ValueError:
            body = {}
        reply = self.portal.call(self.path, body if isinstance(body, dict) else {})
        if reply is None:
            self.send_error(404)
            return
        self.send(200, 'application/json; charset=utf-8', json.dumps(reply, ensure_ascii=False).encode('utf-8'))

    def do_GET(self):
        name = os.path.basename(self.path.split('?')[0])
        path = os.path.join(HERE, 'files', name)
        if not self.path.startswith('/files/') or not os.path.isfile(path):
            self.send_error(404)
            return
        with open(path, 'rb') as f:
            self.send(200, 'application/octet-stream', f.read())

    def send(self, status, kind, payload):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)


def main(argv):
    port = int(argv[1])
    data_file = argv[argv.index('--data') + 1] if '--data' in argv else os.path.join(HERE, 'data.json')
    store = argv[argv.index('--store') + 1] if '--store' in argv else os.path.join(tempfile.gettempdir(), 'udt-portal')
    with open(data_file, encoding='utf-8') as f:
        data = json.loads(f.read().replace('{portal}', 'http://127.0.0.1:%d' % port))
    Handler.portal = Portal(data, store)
    print('portal stand-in on http://127.0.0.1:%d, reports in %s' % (port, store), flush=True)
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()


if __name__ == '__main__':
    main(sys.argv)
