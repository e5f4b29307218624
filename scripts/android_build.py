#!/usr/bin/env python3
"""Android steps of the Maven build (called by exec-maven-plugin in generate-sources).

Maven puts no AAR on a class path: this script unzips each AAR's classes.jar and libs/*.jar
into the build's classes (test-only AARs into test-classes), copies the AARs' resources in a
form that Debian's aapt (v1) reads, runs aapt to make R and resources.ap_, and writes the
test_config.properties through which Robolectric finds the manifest and the resources.

Usage: android_build.py [build directory, default target]
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
BUILD = os.path.abspath(os.path.join(ROOT, sys.argv[1] if len(sys.argv) > 1 else "target"))
PACKAGE = "com.fenrevan.android.mename"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# framework attributes newer than the framework-res.apk (API 29) that aapt links against
NEW_FRAMEWORK_ATTRS = {"lStar"}


def aars(name):
    path = os.path.join(BUILD, name)
    if not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p]


def unzip_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with z.open(entry) as jar, zipfile.ZipFile(jar) as inner:
                    for member in inner.namelist():
                        if member.endswith(".class"):
                            inner.extract(member, dest)


def rewrite_values(text, macros):
    text = re.sub(r'<macro name="[^"]*">[^<]*</macro>', "", text)
    text = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
    for attr in NEW_FRAMEWORK_ATTRS:
        text = re.sub(r'<attr name="android:%s"\s*/>' % attr, "", text)
        text = re.sub(r'<item name="android:%s">[^<]*</item>' % attr, "", text)
    return text


def copy_res(aar, dest):
    """Copies the AAR's res folder to dest, rewritten for aapt v1; returns (res dir, package)."""
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        manifest = z.read("AndroidManifest.xml").decode("utf-8", "replace") if "AndroidManifest.xml" in names else ""
        rtxt = z.read("R.txt").decode("utf-8", "replace") if "R.txt" in names else ""
        package = re.search(r'package="([^"]+)"', manifest)
        package = package.group(1) if package else None
        res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if not res:
            return None, package if rtxt.strip() else None
        macros = {}
        for n in res:
            if n.startswith("res/values") and n.endswith(".xml"):
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', z.read(n).decode("utf-8")):
                    macros[m.group(1)] = m.group(2).strip()
        for _ in range(3):  # macros may name macros
            macros = {k: re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), v)
                      for k, v in macros.items()}
        for n in res:
            folder = n.split("/")[1]
            version = re.search(r"-v(\d+)(-|$)", folder)
            if version and int(version.group(1)) >= 30:
                continue
            target = os.path.join(dest, n)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            data = z.read(n)
            if n.endswith(".xml"):
                text = data.decode("utf-8")
                if folder.startswith("values"):
                    text = rewrite_values(text, macros)
                else:
                    text = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
                    if folder.startswith("layout"):
                        text = text.replace('"@id/', '"@+id/')
                data = text.encode("utf-8")
            with open(target, "wb") as f:
                f.write(data)
        return os.path.join(dest, "res"), package if rtxt.strip() else None


def main():
    classes = os.path.join(BUILD, "classes")
    test_classes = os.path.join(BUILD, "test-classes")
    work = os.path.join(BUILD, "aar")
    gen = os.path.join(BUILD, "generated-sources", "r")
    main_aars = aars("aar-main.txt")
    test_aars = [a for a in aars("aar-test.txt") if a not in main_aars]
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    res_dirs, packages = [], []
    # the build's classes were cleaned while the aar folder was kept: unzip every AAR again
    unzip_all = not os.path.exists(os.path.join(classes, "androidx"))
    for aar in main_aars:
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(work, name)
        stamp = os.path.join(dest, ".done")
        if not os.path.exists(stamp):
            shutil.rmtree(dest, ignore_errors=True)
            os.makedirs(dest)
            unzip_classes(aar, classes)
            res, package = copy_res(aar, dest)
            with open(stamp, "w") as f:
                f.write("%s\n%s\n" % (res or "", package or ""))
        elif unzip_all:
            unzip_classes(aar, classes)
        res, package = open(stamp).read().split("\n")[:2]
        if res:
            res_dirs.append(res)
        if package and package != PACKAGE and package not in packages:
            packages.append(package)
    for aar in test_aars:
        unzip_classes(aar, test_classes)

    manifest = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
    app_res = os.path.join(ROOT, "src", "main", "res")
    apk = os.path.join(BUILD, "resources.ap_")
    os.makedirs(gen, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK]
    if os.path.isdir(app_res):
        cmd += ["-S", app_res]
    assets = os.path.join(ROOT, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    for res in res_dirs:
        cmd += ["-S", res]
    if packages:
        cmd += ["--extra-packages", ":".join(packages)]
    cmd += ["-J", gen, "-F", apk]
    subprocess.run(cmd, check=True)

    # the styleable index of framework attrs dropped above, as newer material code reads it
    for dirpath, _, files in os.walk(gen):
        for f in files:
            if f == "R.java":
                path = os.path.join(dirpath, f)
                text = open(path).read()
                if "ColorStateListItem_lStar" in text and "ColorStateListItem_android_lStar" not in text:
                    text = re.sub(r"(\s*public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\d+);)",
                                  r"\1\n    public static final int ColorStateListItem_android_lStar = \2;", text)
                    open(path, "w").write(text)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=%s\n" % PACKAGE)


if __name__ == "__main__":
    main()
