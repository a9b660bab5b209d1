#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R.java and the compiled resources with aapt.
# Called by the pom in generate-sources with the build directory as its argument.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
classes="$target/classes"
work="$target/aar-unpacked"
rm -rf "$work" "$target/generated-sources/r" "$target/test-aar-classes"
mkdir -p "$classes" "$work" "$target/generated-sources/r" "$target/test-aar-classes"

# The project's own library packages that use an R class of their own
packages="co.selrania.android.collections:co.selrania.android.medi.core:co.selrania.android.medi.tv:co.selrania.android.medi.videoplayer:com.branovex.sdk"
res_args=()
for aar in "$target"/aars/*.aar; do
  name="$(basename "$aar" .aar)"
  mkdir -p "$work/$name"
  unzip -q -o "$aar" -d "$work/$name"
  [ -f "$work/$name/classes.jar" ] && unzip -q -o "$work/$name/classes.jar" -d "$classes"
  for jar in "$work/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  if [ -d "$work/$name/res" ] && [ -n "$(ls -A "$work/$name/res")" ]; then
    res_args+=(-S "$work/$name/res")
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -n 1)"
    packages="$packages:$pkg"
  fi
done

# Robolectric's own AARs go to a folder of their own, for the tests alone
for aar in "$target"/extra/*.aar; do
  name="$(basename "$aar" .aar)"
  mkdir -p "$work/test-$name"
  unzip -q -o "$aar" -d "$work/test-$name"
  unzip -q -o "$work/test-$name/classes.jar" -d "$target/test-aar-classes"
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"
