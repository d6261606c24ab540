#!/usr/bin/env bash
# Called by Maven (generate-sources). Unpacks the AndroidX and Material AARs that Maven copied to
# target/aars: their classes go to target/classes (test-only ones to target/test-classes). Then aapt1
# compiles the app's res with theirs into target/resources.ap_ (read by Robolectric) and writes each
# library's R to target/generated-sources/aapt; the app's R stays src/main/java/.../R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target X=target/aar G=target/generated-sources/aapt
rm -rf $X $G && mkdir -p $X $G $T/classes $T/test-classes
res=() pkgs=()
for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
  dir=$X/$(basename "$aar" .aar)
  [ -d "$dir" ] && continue
  unzip -q -o "$aar" -d "$dir"
  out=$T/classes
  [[ $aar == */test/* ]] && out=$T/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $out
  done
  [[ $aar == */test/* ]] && continue
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  [ -d "$dir/res" ] || continue
  # aapt1 reads neither AAPT2's newer folders nor some of its value forms: rewrite them.
  find "$dir/res" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
  find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e '
    s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
    s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g;
    s/<dimen name="([^"]*)">([0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g' {} +
  mkdir -p "$dir/res/values"
  { echo '<resources>'
    [ -f "$dir/R.txt" ] && awk '$1=="int" && $2=="id" {print "<item type=\"id\" name=\"" $3 "\"/>"}' "$dir/R.txt"
    echo '</resources>'; } > "$dir/res/values/aar_ids.xml"
  if [[ $aar == */material-* ]]; then res=(-S "$dir/res" "${res[@]}"); else res+=(-S "$dir/res"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx com.google.android.material | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J $G -F $T/resources.ap_ --custom-package com.google.android.material --extra-packages "$extra"
