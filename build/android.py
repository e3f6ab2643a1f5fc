#!/usr/bin/env python3
"""Android side of the Maven build: unpacks the AARs that Maven copied to target/aar,
puts their classes on the class path (target/classes), rewrites their resources for
Debian's aapt (Android 10's), links them with src/main/res into R for the manifest's
package, every AAR's package and the packages whose R the code imports, and writes the
file through which Robolectric finds the linked resources."""
import glob, os, re, shutil, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1])
root = os.path.dirname(target)
aar_dir, out = os.path.join(target, 'aar'), os.path.join(target, 'aar-unpacked')
classes, r_src = os.path.join(target, 'classes'), os.path.join(target, 'generated-sources', 'r')
manifest = os.path.join(root, 'src', 'main', 'AndroidManifest.xml')
framework = '/usr/share/android-framework-res/framework-res.apk'
# packages whose R the code imports besides the manifest's own
CODE_R_PACKAGES = ['core', 'res', 'kyc', 'kyc.resources', 'okyc', 'upi', 'resources',
                   'com.torvenor.digioupi', 'com.torvenor.torvenor_permissions']
# packages that Java cannot name (`in` is a keyword): their R is written in Kotlin
KOTLIN_R_PACKAGES = ['in.torvenor.sdk.kyc']


def rewrite_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = text.replace('<attr name="android:lStar"/>', '<attr format="float" name="android_lStar"/>')
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item format="fraction" name="\1" type="dimen">\2</item>', text)
    return text


def fix_res(res):
    macros = {}
    for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
            macros[name] = value
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
            continue
        for f in glob.glob(os.path.join(res, d, '*.xml')):
            text = open(f, encoding='utf-8').read()
            if d.startswith('values'):
                text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', rewrite_values(text))
            else:
                text = text.replace('"@id/', '"@+id/')
            for name, value in macros.items():
                text = text.replace('@macro/' + name, value)
            open(f, 'w', encoding='utf-8').write(text)


def add_navigation_class():
    """aapt 1 knows no navigation type: graphs live in res/xml, and each R gets a
    navigation class that names them with their xml ids."""
    graphs = [os.path.basename(f)[:-4] for f in glob.glob(os.path.join(root, 'src', 'main', 'res', 'xml', '*.xml'))
              if '<navigation' in open(f, encoding='utf-8').read()]
    if not graphs:
        return
    for f in glob.glob(os.path.join(r_src, '**', 'R.java'), recursive=True):
        java = open(f, encoding='utf-8').read()
        xml = re.search(r'public static final class xml \{(.*?)\n    \}', java, re.S).group(1)
        fields = ''.join('        public static final int %s=%s;\n'
                         % (g, re.search(r'int %s=(0x[0-9a-f]+);' % g, xml).group(1)) for g in graphs)
        java = java.replace('    public static final class xml {',
                            '    public static final class navigation {\n%s    }\n    public static final class xml {' % fields, 1)
        open(f, 'w', encoding='utf-8').write(java)


def write_kotlin_r(java):
    body = []
    for line in java.splitlines():
        line = line.strip()
        m = re.match(r'public static final class (\w+) \{', line)
        f = re.match(r'public static final int(\[\])? (\w+)\s*=\s*(.*?);?$', line)
        if m:
            body.append('    object %s {' % m.group(1))
        elif f and f.group(1):
            body.append('        @JvmField val %s = intArrayOf(' % f.group(2))
        elif f:
            body.append('        const val %s = %s' % (f.group(2), f.group(3)))
        elif re.match(r'^(0x[0-9a-f]+,?\s*)+$', line):
            body.append('            ' + line)
        elif line == '};' and body[-1].startswith(('            ', '        @JvmField')):
            body.append('        )')
        elif line in ('}', '};'):
            body.append('    }')
    for pkg in KOTLIN_R_PACKAGES:
        d = os.path.join(r_src, *pkg.split('.'))
        os.makedirs(d, exist_ok=True)
        name = '.'.join('`%s`' % p if p == 'in' else p for p in pkg.split('.'))
        with open(os.path.join(d, 'R.kt'), 'w') as f:
            f.write('package %s\n\n@Suppress("ClassName")\nobject R {\n%s\n' % (name, '\n'.join(body[:-1])) + '}\n')


def main():
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(aar_dir, '*.aar'))):
        dest = os.path.join(out, os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        for jar in [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist()
                                            if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8').read())
        if pkg:
            packages.append(pkg.group(1))
        if os.path.isdir(os.path.join(dest, 'res')) and os.listdir(os.path.join(dest, 'res')):
            fix_res(os.path.join(dest, 'res'))
            res_dirs.append(os.path.join(dest, 'res'))
    shutil.rmtree(r_src, ignore_errors=True)
    os.makedirs(r_src)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
           '-S', os.path.join(root, 'src', 'main', 'res')]
    for r in res_dirs:
        cmd += ['-S', r]
    cmd += ['-I', framework, '-J', r_src, '-F', os.path.join(target, 'resources.ap_'),
            '--extra-packages', ':'.join(sorted(set(packages + CODE_R_PACKAGES)))]
    subprocess.run(cmd, check=True)
    add_navigation_class()
    own = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
    write_kotlin_r(open(os.path.join(r_src, *own.split('.'), 'R.java'), encoding='utf-8').read())
    conf = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(conf, exist_ok=True)
    with open(os.path.join(conf, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                % (os.path.join(target, 'resources.ap_'), manifest, own))


main()
