#!/usr/bin/env python3
"""Build step (run by Maven in generate-sources): unpacks the AARs that the dependency plugin
copied, puts their classes where javac and the tests see them, compiles the resources with
Debian's aapt into R and target/resources.ap_, and tells Robolectric where they are."""
import os, re, shutil, subprocess, sys, zipfile

base, target = sys.argv[1], sys.argv[2]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def aars(folder):
    d = os.path.join(target, "aar", folder)
    return sorted(f for f in os.listdir(d) if f.endswith(".aar")) if os.path.isdir(d) else []


def unpack(aar, folder, classes):
    out = os.path.join(target, "aar", "x", aar[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(os.path.join(target, "aar", folder, aar)) as z:
            z.extractall(out)
        rewrite(os.path.join(out, "res"))
    os.makedirs(classes, exist_ok=True)
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
    return out


def rewrite(res):
    """aapt v1 reads three aapt2-only forms in these AARs; rewritten with the same meaning."""
    for root, _, files in os.walk(res):
        for f in files:
            if not f.endswith(".xml"):
                continue
            p = os.path.join(root, f)
            text = open(p, encoding="utf-8").read()
            new = text
            if os.path.basename(root).startswith("values"):
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'(<attr) format="[^"]*" (name="android:[^"]+")', r'\1 \2', new)
            else:
                new = re.sub(r'"@id/', '"@+id/', new)
            if new != text:
                open(p, "w", encoding="utf-8").write(new)


main = aars("main")
res_dirs, packages = [], []
for aar in main:
    out = unpack(aar, "main", os.path.join(target, "classes"))
    if os.path.isdir(os.path.join(out, "res")):
        res_dirs.append(os.path.join(out, "res"))
    m = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read())
    packages.append(m.group(1))
for aar in aars("all"):
    if aar not in main:
        unpack(aar, "all", os.path.join(target, "test-classes"))

gen = os.path.join(target, "generated-sources", "r")
os.makedirs(gen, exist_ok=True)
apk = os.path.join(target, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
       "-S", os.path.join(base, "src/main/res")]
for r in res_dirs:
    cmd += ["-S", r]
cmd += ["-A", os.path.join(base, "src/main/assets"), "-I", FRAMEWORK, "-J", gen,
        "--extra-packages", ":".join(sorted(set(packages))), "-F", apk]
subprocess.run(cmd, check=True)

props = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(props, exist_ok=True)
with open(os.path.join(props, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zalraria.magbear\n"
            % (os.path.join(base, "src/main/AndroidManifest.xml"), apk))
