#!/usr/bin/env python3
"""Packs src/main/res and src/main/assets with Debian's aapt into target/resources.ap_.

Each resource keeps the number that the committed R.java gives it: the res tree is copied to target/res and a
values/public.xml is written there from R.java and the names found under res/. A resource whose name R.java lacks
stops the build, so that the two stay in step.
"""
import os, re, shutil, subprocess, sys
from xml.etree import ElementTree

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
r_java = os.path.join(root, 'src/main/java/com/vellevan/ewalking/R.java')
res, assets = os.path.join(root, 'src/main/res'), os.path.join(root, 'src/main/assets')
target = os.path.join(root, 'target')
out_res = os.path.join(target, 'res')

ids, kind = {}, None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(-?\d+|0x[0-9a-fA-F]+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = int(m.group(2), 0)

found = {}
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'string-array': 'array',
              'integer-array': 'array', 'array': 'array', 'attr': 'attr', 'bool': 'bool', 'integer': 'integer'}
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        if kind == 'values':
            for el in ElementTree.parse(path).getroot().iter():
                if el.tag == 'item' and el.get('type'):
                    found[(el.get('type'), el.get('name'))] = el.get('name')
                elif el.tag == 'declare-styleable':
                    for attr in el.findall('attr'):
                        found[('attr', attr.get('name'))] = attr.get('name')
                elif el.tag in VALUE_TAGS and el.get('name'):
                    found[(VALUE_TAGS[el.tag], el.get('name').replace('.', '_'))] = el.get('name')
            continue
        found[(kind, name.split('.')[0])] = name.split('.')[0]
        if name.endswith('.xml'):
            text = open(path, encoding='utf-8').read()
            found.update((('id', n), n) for n in re.findall(r'@\+id/(\w+)', text))

unknown = sorted(k for k in found if k not in ids)
if unknown:
    sys.exit('resources that R.java does not know: ' + ', '.join('%s/%s' % k for k in unknown))

shutil.rmtree(out_res, ignore_errors=True)
shutil.copytree(res, out_res)
lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for (kind, name), real_name in sorted(found.items()):
    if kind == 'id':
        lines.append('    <item type="id" name="%s"/>' % name)
    lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, real_name, ids[(kind, name)]))
lines.append('</resources>')
os.makedirs(os.path.join(out_res, 'values'), exist_ok=True)
with open(os.path.join(out_res, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('\n'.join(lines) + '\n')

command = ['aapt', 'package', '-f', '-M', os.path.join(root, 'src/main/AndroidManifest.xml'), '-S', out_res,
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-F', os.path.join(target, 'resources.ap_')]
if os.path.isdir(assets):
    command[7:7] = ['-A', assets]
sys.exit(subprocess.call(command))
