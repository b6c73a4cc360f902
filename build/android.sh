#!/usr/bin/env bash
# Unpacks the AAR libraries onto the class path and runs Debian's aapt: R for every package of the project and
# the resource APK that Robolectric loads (see README, "Build").
set -euo pipefail
top=$(pwd)
t=$top/target
fw=/usr/share/android-framework-res/framework-res.apk
# the project's own R packages (the manifest's package gets one by itself)
own=com.selbetix.fingpay:de.evlabex.accept.sdk:de.evlabex.accept.extension.thyron
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/aar-x"
# the PATH of the JVM that runs the app: this machine's tools but su and which, as on an unrooted phone
if [ ! -d "$t/nosu-path" ]; then
  mkdir -p "$t/nosu-path"
  for f in /usr/local/bin/* /usr/bin/* /bin/*; do
    b=$(basename "$f"); case $b in su|which) continue;; esac
    [ -e "$t/nosu-path/$b" ] || ln -s "$f" "$t/nosu-path/$b"
  done
fi
res_args=()
pkgs=$own
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d=$t/aar-x/$name
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    if [ -f "$d/classes.jar" ]; then (cd "$t/classes" && jar xf "$d/classes.jar"); fi
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
assets=; [ -d src/main/assets ] && assets=src/main/assets
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" ${assets:+-A "$assets"} \
  -I "$fw" -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.melvevia.naaztelecom
PROPS
