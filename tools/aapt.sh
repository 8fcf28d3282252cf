#!/bin/bash
# Runs in generate-sources. Input: AARs copied by maven-dependency-plugin to target/aar-files/*.aar
#  0. test-scope AARs (target/aar-test-files): classes.jar into target/test-classes
#  1. unpacks each AAR to target/aar/<artifactId>/ and its classes.jar (+ libs/*.jar) into target/classes
#  2. runs aapt: R.java for com.calderex + every AAR package, and a resources APK for Robolectric
set -euo pipefail
cd "$(dirname "$0")/.."
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=$PWD/target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
for f in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$f")
    # aapt v1 compatibility of newer AAR values: <id name=x/> is aapt2-only shorthand;
    # format="..." on a re-declared android: attr inside declare-styleable is an aapt v1 error.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/name="android:/s# format="[^"]*"##' {} + 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$T/classes" && jar xf "$j" && rm -rf META-INF/MANIFEST.MF)
    done
  fi
done
# support-library AARs (SmartRefreshLayout's): classes only, their resources would clash with AndroidX
for f in "$T"/aar-support/*.aar; do
  [ -e "$f" ] || continue
  d="$T/aar-support-x/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
    [ -f "$d/classes.jar" ] && (cd "$T/classes" && jar xf "$d/classes.jar" && rm -rf META-INF/MANIFEST.MF)
  fi
done
# AARs only on the test classpath: their classes go to target/test-classes
mkdir -p "$T/test-classes"
for f in "$T"/aar-test-files/*.aar; do
  [ -e "$f" ] && [ ! -e "$T/aar-files/$(basename "$f")" ] || continue
  d="$T/aar-test/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
    [ -f "$d/classes.jar" ] && (cd "$T/test-classes" && jar xf "$d/classes.jar" && rm -rf META-INF/MANIFEST.MF)
  fi
done
res=(-S src/main/res)
pkgs=()
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] || continue     # only libraries with resources get an R class
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
# aapt v1 can't resolve forward @id/ references (aapt2 can; material's layouts use them):
# declare every id listed in the AARs' R.txt up front, as one more (lowest-priority) overlay.
mkdir -p "$T/aar-ids/values"
{ echo '<resources>'
  cat "$T"/aar/*/R.txt | awk '$2=="id"{print $3}' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$T/aar-ids/values/ids.xml"
res+=(-S "$T/aar-ids")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-crunch \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -M src/main/AndroidManifest.xml \
  -A src/main/assets \
  "${res[@]}" \
  -I "$FW" \
  -F "$T/app-resources.apk"
