#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar-files, puts their
# classes.jar (+ libs/*.jar) contents into target/classes, and runs aapt (v1) over the
# app's res/ plus every AAR's res/ to get R.java (app + every AAR package) and resources.ap_.
# Usage: prepare-aars.sh <basedir> <build dir> <output classes dir>
set -euo pipefail
BASEDIR=$1; TARGET=$2; CLASSES=$3
AAPT=${AAPT:-aapt}
JAR=${JAR:-jar}
# unzip is much faster than one JVM start per `jar xf`; fall back to the JDK's jar tool
unpack() { # <archive> <dest dir>
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi
}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
GEN=$TARGET/generated-sources/r

rm -rf "$TARGET/aars" "$GEN" "$TARGET/assets" "$TARGET/resources.ap_"
mkdir -p "$TARGET/aars" "$GEN" "$TARGET/assets" "$CLASSES"

res_args=(-S "$BASEDIR/src/main/res" -S "$BASEDIR/stubs/res")
[ -d "$BASEDIR/src/main/assets" ] && cp -r "$BASEDIR/src/main/assets/." "$TARGET/assets/"
packages=()
for aar in "$TARGET"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$TARGET/aars/$name
  mkdir -p "$dir"
  unpack "$aar" "$dir"
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && unpack "$j" "$CLASSES"
  done
  rm -rf "$CLASSES/META-INF/MANIFEST.MF"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$TARGET/assets/"
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)


"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" -A "$TARGET/assets" \
  -J "$GEN" --extra-packages "$extra" -F "$TARGET/resources.ap_"
