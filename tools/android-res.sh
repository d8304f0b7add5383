#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): unpacks the AAR dependencies (classes onto the class path, resources
# into aapt), makes R with Debian's aapt and the resources apk that Robolectric reads.
set -euo pipefail
build=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$build/aar" "$build/classes" "$build/test-classes/com/android/tools" "$build/generated-sources/r"
res=(-S "$root/src/main/res")
packages=()
for aar in "$build"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$build/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$build/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    [ -d "$dir/res" ] && grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' || true
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$build"/aars-test/*.aar; do
  [ -e "$aar" ] || continue
  mkdir -p "$build/aar-test" && (cd "$build/aar-test" && rm -rf classes.jar && jar xf "$aar" classes.jar \
    && cd "$build/test-classes" && jar xf "$build/aar-test/classes.jar" && rm -rf META-INF)
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$build/generated-sources/r" -F "$build/resources.apk"
printf 'android_resource_apk=%s\nandroid_custom_package=com.evlaLin.mediation\n' "$build/resources.apk" \
  > "$build/test-classes/com/android/tools/test_config.properties"
