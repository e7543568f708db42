#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes on the class path and builds R and
# target/resources.ap_ with aapt v1 (run by Maven in generate-sources).
set -euo pipefail
T=target
APP=com.ellerel.bake.cakes
# Packages without an AAR whose code reads R: the stand-ins under stubs/.
EXTRA_PACKAGES="com.appyvet.materialrangebar"
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r"
res_dirs=()
packages="$EXTRA_PACKAGES"
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aars/$name"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 reads no <id name="x"/>: write it in the long form.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res_dirs+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages $pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res \
  "${res_dirs[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
r="$T/generated-sources/r/${APP//.//}/R.java"
sed -i 's/public static final class /public static class /' "$r"
inner=$(sed -n 's/^ *public static class \([a-z]*\) {.*/\1/p' "$r")
for pkg in $(echo "$packages" | tr ' ' '\n' | sort -u); do
  [ "$pkg" = "$APP" ] && continue
  out="$T/generated-sources/r/${pkg//.//}"
  mkdir -p "$out"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for c in $inner; do echo "    public static final class $c extends $APP.R.$c {}"; done
    echo "}"
  } >"$out/R.java"
done
