#!/usr/bin/env bash
# Resources for a Maven-built Android app under Robolectric, with Debian's aapt (aapt1; packages aapt and
# android-framework-res). Writes
#   target/generated-sources/aapt/**/R.java   R of the app (all symbols) + one slim R per library package
#   target/aapt/resources.ap_                  compiled merged resources + binary manifest (Robolectric)
#   target/aapt/AndroidManifest.xml            the manifest compiled into it
# usage: aapt.sh <project.basedir> <project.build.directory>   (called by maven-antrun-plugin)
set -euo pipefail
shopt -s nullglob
base=$1
out=$2
fw=/usr/share/android-framework-res/framework-res.apk   # API 29; aapt cannot read the android-all jar
aars="$out/aars"                 # AARs unzipped by the antrun step: aars/{main,test}/<group>.<artifact>-<version>/
app_pkg=$(grep -o 'package="[^"]*"' "$base/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
gen="$out/generated-sources/aapt"
work="$out/aapt"
rm -rf "$gen" "$work"
mkdir -p "$gen" "$work"

# attributes the API 29 framework knows (library res that names newer android: attrs breaks aapt1)
aapt dump resources "$fw" 2>/dev/null | grep -oE 'spec resource 0x01[0-9a-f]+ android:attr/[A-Za-z0-9_]+' \
  | sed 's#.*attr/##' | sort -u > "$work/fw-attrs.txt"

res_args=(-S "$base/src/main/res")
pkgs=()
for d in "$aars"/main/*/ "$aars"/test/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # copy library res, rewriting syntax that aapt1 does not know
    lib="$work/res/$(basename "$d")"
    mkdir -p "$lib" && cp -r "$d/res/." "$lib/"
    # framework-res.apk is API 29: drop resource folders for API 30+ (e.g. core-splashscreen values-v31)
    for q in "$lib"/*-v*; do
      [ -d "$q" ] || continue
      v=$(basename "$q" | grep -oE -- '-v[0-9]+' | tail -1 | tr -dc 0-9 || true)
      if [ -n "$v" ] && [ "$v" -gt 29 ]; then rm -rf "$q"; fi
    done
    # aapt2-only <id name="x"/> -> <item name="x" type="id"/>
    find "$lib" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    # android: attributes newer than API 29 (e.g. core's android:lStar): in a declare-styleable keep the
    # R.styleable field name by declaring a local attr android_X; drop style items and XML attributes naming them
    for a in $(grep -rhoE '(name="android:[A-Za-z0-9_]+"|android:[A-Za-z0-9_]+=)' --include='*.xml' "$lib" \
               | sed -E 's/name="android:|android://; s/[="]//g' | sort -u | comm -23 - "$work/fw-attrs.txt"); do
      echo "aapt.sh: $(basename "$lib"): android:$a is newer than API 29: patched"
      find "$lib" -name '*.xml' -exec sed -i -E \
        -e "s#<attr name=\"android:$a\"[[:space:]]*/>#<attr name=\"android_$a\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>#g" \
        -e "s#<item name=\"android:$a\">[^<]*</item>##g" \
        -e "s#[[:space:]]android:$a=\"[^\"]*\"##g" {} +
    done
    res_args+=(-S "$lib")
  fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
# Manifest for the Robolectric resource package: the app's manifest plus the <application> children of
# test-scope AARs (ui-test-manifest declares androidx.activity.ComponentActivity, which createComposeRule()
# launches). Robolectric reads the activities from the binary manifest inside resources.ap_, so this is
# what aapt must compile (-M), not only what test_config.properties names. Main-scope AAR manifests are
# not merged (no androidx.startup InitializationProvider, profileinstaller, ...).
awk -v extra="$(for m in "$aars"/test/*/AndroidManifest.xml; do
    awk '/<application[^>]*\/>/ {next} /<application/ {on=1; next} /<\/application>/ {on=0} on' "$m"; done)" \
  '/<\/application>/ { print extra } { print }' "$base/src/main/AndroidManifest.xml" > "$work/AndroidManifest.xml"

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$work/AndroidManifest.xml" \
  "${assets[@]}" \
  -I "$fw" \
  "${res_args[@]}" \
  -J "$gen" \
  --output-text-symbols "$work" \
  -F "$work/resources.ap_"

# Library R classes (AGP style): for every library package, only the symbols of its own R.txt,
# with the final IDs from the merged table ($work/R.txt, written by --output-text-symbols).
n=0
for pkg in $(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$app_pkg" || true); do
  files=()
  for d in "$aars"/main/*/ "$aars"/test/*/; do
    [ -s "$d/R.txt" ] && grep -q "package=\"$pkg\"" "$d/AndroidManifest.xml" && files+=("$d/R.txt")
  done
  dir="$gen/${pkg//.//}"; mkdir -p "$dir"
  awk -v pkg="$pkg" '
    NR == FNR { full[$2 " " $3] = $0; next }
    { k = $2 " " $3; if (k in seen) next; seen[k] = 1
      if (!(k in full)) { print "aapt.sh: " pkg ": " k " not in merged table (skipped)" > "/dev/stderr"; next }
      n = split(full[k], f, " "); cls = f[2]; name = f[3]
      if (f[1] == "int[]") { v = ""; for (i = 5; i < n; i++) v = v f[i] (i < n - 1 ? " " : ""); line = "public static final int[] " name " = { " v " };" }
      else line = "public static final int " name " = " f[4] ";"
      body[cls] = body[cls] "    " line "\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (c in body) print "  public static final class " c " {\n" body[c] "  }"
          print "}" }' "$work/R.txt" "${files[@]}" > "$dir/R.java"
  n=$((n + 1))
done
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, R for $app_pkg + $n library packages"
