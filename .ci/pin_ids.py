#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: every resource that res/ holds keeps the id
that src/main/java/cn/lanvenix/qianxun/R.java gives it. --check only reports whether they are current."""
import os
import re
import sys

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
RES = os.path.join(ROOT, 'src/main/res')
R_JAVA = os.path.join(ROOT, 'src/main/java/cn/lanvenix/qianxun/R.java')
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'string-array': 'array', 'array': 'array', 'attr': 'attr'}


def r_ids():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
        if m and kind != 'styleable':
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def held():
    found, view_ids = set(), set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split('-')[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            path = os.path.join(RES, folder, name)
            if kind == 'values':
                if name in ('public.xml', 'ids.xml'):
                    continue
                text = open(path, encoding='utf-8').read()
                for tag, name_ in re.findall(r'<([\w-]+)\s+name="([\w.]+)"', text):
                    if tag in VALUE_TAGS:
                        found.add((VALUE_TAGS[tag], name_))
            else:
                found.add((kind, name.split('.')[0]))
                if name.endswith('.xml'):
                    text = open(path, encoding='utf-8').read()
                    view_ids.update(re.findall(r'@\+?id/(\w+)', text))
    return found, view_ids


def main():
    ids = r_ids()
    found, view_ids = held()
    missing = sorted(k for k in found | {('id', v) for v in view_ids} if k not in ids)
    if missing:
        print('not in R.java: ' + ', '.join('%s/%s' % k for k in missing))
        return 1
    public = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    for kind, name in sorted(found | {('id', v) for v in view_ids}):
        public.append('\t<public type="%s" name="%s" id="%s"/>' % (kind, name, ids[(kind, name)]))
    public.append('</resources>\n')
    id_items = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    id_items += ['\t<item type="id" name="%s"/>' % v for v in sorted(view_ids)]
    id_items.append('</resources>\n')
    stale = False
    for name, lines in (('public.xml', public), ('ids.xml', id_items)):
        path = os.path.join(RES, 'values', name)
        text = '\n'.join(lines)
        old = open(path, encoding='utf-8').read() if os.path.exists(path) else None
        if old != text:
            stale = True
            if '--check' not in sys.argv:
                open(path, 'w', encoding='utf-8').write(text)
    if stale and '--check' in sys.argv:
        print('public.xml or ids.xml is stale: run python3 .ci/pin_ids.py')
        return 1
    return 0


if __name__ == '__main__':
    sys.exit(main())
