#!/usr/bin/env python3
"""Does what the Android Gradle plugin would do, for a Maven build that runs on Robolectric.

- Unpacks each AAR in target/aar (copied there by maven-dependency-plugin): its classes.jar and
  libs/*.jar into target/classes, its res/ into target/android/res/<aar>, rewritten where Debian's
  aapt (API 29) cannot read the newer resource syntax.
- Runs aapt over src/main/res and those res folders: R.java for com.minenor.app (final ids) and
  target/resources.ap_, the resources apk that Robolectric reads.
- Writes a small R for every other package whose code reads R (the AARs', lq.newdialogs,
  br.com.midalix.descadastrolibrary), whose nested classes extend the app's. androidx.recyclerview
  is left out: its R.java is part of the sources.
- Writes com/android/tools/test_config.properties, which tells Robolectric where the manifest and
  the resources apk are.
"""
import io, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
AARS = os.path.join(TARGET, "aar")
CLASSES = os.path.join(TARGET, "classes")
RES_OUT = os.path.join(TARGET, "android", "res")
GEN = os.path.join(TARGET, "generated-sources", "r")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src", "main", "res")
APP_ASSETS = os.path.join(ROOT, "src", "main", "assets")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.minenor.app"
OWN_PACKAGES = ["lq.newdialogs", "br.com.midalix.descadastrolibrary"]
SKIP_R = {APP_PACKAGE, "androidx.recyclerview"}
NEWER_QUALIFIER = re.compile(r"-v(3\d|[4-9]\d)(-|$)")


def unpack_jar(data):
    with zipfile.ZipFile(data) as jar:
        for name in jar.namelist():
            if name.endswith("/") or (name.startswith("META-INF/") and not name.endswith(".kotlin_module")):
                continue
            path = os.path.join(CLASSES, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as out:
                out.write(jar.read(name))


def rewrite_values(text):
    text = re.sub(r"<macro name=\"[^\"]*\">[^<]*</macro>\s*", "", text)
    text = re.sub(r"<id name=(\"[^\"]*\")\s*/>", r'<item type="id" name=\1/>', text)
    text = re.sub(r"<id name=(\"[^\"]*\")>([^<]*)</id>", r'<item type="id" name=\1>\2</item>', text)
    text = re.sub(r"<dimen name=(\"[^\"]*\")>([\d.]+%)</dimen>", r'<item type="dimen" format="fraction" name=\1>\2</item>', text)

    def styleable(match):
        body = re.sub(r"(<attr name=\"android:[^\"]*\")\s+format=\"[^\"]*\"", r"\1", match.group(0))
        body = re.sub(r"(<attr\s+)format=\"[^\"]*\"\s+(name=\"android:[^\"]*\")", r"\1\2", body)
        return body.replace('name="android:lStar"', 'name="android_lStar"')
    text = re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", styleable, text, flags=re.S)
    if 'name="android_lStar"' in text and '<attr format="float" name="android_lStar"' not in text:
        text = text.replace("</resources>", '<attr format="float" name="android_lStar"/>\n</resources>')
    return text


def expand_macros(text, macros):
    for _ in range(5):
        new = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
        if new == text:
            break
        text = new
    return text


def unpack_aar(aar, name):
    package = None
    res_dir = os.path.join(RES_OUT, name)
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        manifest = z.read("AndroidManifest.xml").decode("utf-8") if "AndroidManifest.xml" in names else ""
        m = re.search(r"package=\"([^\"]+)\"", manifest)
        package = m.group(1) if m else None
        for entry in names:
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                unpack_jar(io.BytesIO(z.read(entry)))
        macros = {}
        for entry in names:
            if entry.startswith("res/values") and entry.endswith(".xml"):
                for mname, value in re.findall(r"<macro name=\"([^\"]*)\">([^<]*)</macro>", z.read(entry).decode("utf-8")):
                    macros[mname] = value.strip()
        for entry in names:
            if not entry.startswith("res/") or entry.endswith("/"):
                continue
            folder = entry.split("/")[1]
            if NEWER_QUALIFIER.search(folder):
                continue
            data = z.read(entry)
            if entry.endswith(".xml"):
                text = expand_macros(data.decode("utf-8"), macros)
                if folder.startswith("values"):
                    text = rewrite_values(text)
                if folder.startswith("layout"):
                    text = text.replace('"@id/', '"@+id/')
                data = text.encode("utf-8")
            path = os.path.join(res_dir, entry[4:])
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as out:
                out.write(data)
    return package, (res_dir if os.path.isdir(res_dir) else None)


def main():
    aars = sorted(f for f in os.listdir(AARS) if f.endswith(".aar")) if os.path.isdir(AARS) else []
    stamp = os.path.join(TARGET, "android", "unpacked.txt")
    listing = "\n".join(aars)
    packages, res_dirs = [], []
    if os.path.exists(stamp) and open(stamp).read().split("\n==\n")[0] == listing and os.path.isfile(os.path.join(CLASSES, "androidx", "core", "app", "ActivityCompat.class")):
        for line in open(stamp).read().split("\n==\n")[1].splitlines():
            package, res_dir = line.split(" ", 1)
            packages.append(package)
            if res_dir != "-":
                res_dirs.append(res_dir)
    else:
        shutil.rmtree(RES_OUT, ignore_errors=True)
        rows = []
        for aar in aars:
            package, res_dir = unpack_aar(os.path.join(AARS, aar), aar[:-4])
            if package:
                packages.append(package)
                rows.append("%s %s" % (package, res_dir or "-"))
                if res_dir:
                    res_dirs.append(res_dir)
        os.makedirs(os.path.dirname(stamp), exist_ok=True)
        with open(stamp, "w") as out:
            out.write(listing + "\n==\n" + "\n".join(rows))

    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-S", APP_RES]
    for res_dir in res_dirs:
        cmd += ["-S", res_dir]
    if os.path.isdir(APP_ASSETS):
        cmd += ["-A", APP_ASSETS]
    cmd += ["-I", FRAMEWORK, "-J", GEN, "-F", os.path.join(TARGET, "resources.ap_")]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)

    app_r = os.path.join(GEN, *APP_PACKAGE.split("."), "R.java")
    text = open(app_r).read().replace("public static final class", "public static class")
    open(app_r, "w").write(text)
    nested = re.findall(r"public static class (\w+)", text)
    for package in sorted(set(packages + OWN_PACKAGES) - SKIP_R):
        folder = os.path.join(GEN, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        body = "".join("    public static class %s extends %s.R.%s {}\n" % (n, APP_PACKAGE, n) for n in nested)
        with open(os.path.join(folder, "R.java"), "w") as out:
            out.write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))

    config = os.path.join(CLASSES, "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as out:
        out.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                  % (MANIFEST, os.path.join(TARGET, "resources.ap_"), APP_PACKAGE))


if __name__ == "__main__":
    main()
