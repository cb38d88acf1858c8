#!/usr/bin/env python3
# Stand-in for the update server that the version check at start asks (util/VersionVerifier
# through util/HTTPCommunicator). The real server cannot be had; this one answers
# GET /products/versions/<product> on this machine with the stream-table reply the program reads:
# current_version, message, version_description and new_features, as given on the command line.
#
#   sudo python3 stubs/version_server.py --version 2.1 --message "Version 2.1 is out" \
#       --description 2.1 --feature "Faster reports" --feature "New graphs"
#
# The program asks port 80 of the host in its "update_server_host" setting (config.dict), so set
# it to "localhost" and turn on "check version at startup" in the preferences.
import argparse
import http.server


def quote(text):
    return '"' + text.replace('\\', '\\\\').replace('"', '\\"') + '"'


def reply(args):
    features = ' '.join(quote(f) for f in args.feature)
    return ('{\n'
            f'"current_version" = {quote(args.version)}\n'
            f'"message" = {quote(args.message)}\n'
            f'"version_description" = {quote(args.description or args.version)}\n'
            f'"new_features" = ( {features} )\n'
            '}\n')


def main():
    parser = argparse.ArgumentParser(description='Serves the current version of a product.')
    parser.add_argument('--product', default='moneydance')
    parser.add_argument('--version', required=True)
    parser.add_argument('--message', default='')
    parser.add_argument('--description', default='')
    parser.add_argument('--feature', action='append', default=[])
    parser.add_argument('--port', type=int, default=80)
    args = parser.parse_args()
    body = reply(args).encode('utf-8')

    class Handler(http.server.BaseHTTPRequestHandler):
        def do_GET(self):
            if self.path != '/products/versions/' + args.product:
                self.send_error(404)
                return
            self.send_response(200)
            self.send_header('Content-Type', 'text/plain; charset=utf-8')
            self.send_header('Content-Length', str(len(body)))
            self.end_headers()
            self.wfile.write(body)

    http.server.HTTPServer(('', args.port), Handler).serve_forever()


if __name__ == '__main__':
    main()
