#!/usr/bin/env bash
# Run by the Maven build (generate-sources): puts the classes of each AAR on the class path,
# makes R and the resource table with Debian's aapt, and points Robolectric at them.
set -euo pipefail
t="$PWD/target"
mkdir -p "$t/classes" "$t/aar" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$aar" .aar)"
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$t/classes" && jar xf "$j")
  done
  rm -rf "$t/classes/META-INF"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm "$t/generated-sources/r/br/com/bratevan/cbu2015/Manifest.java" # the sources hold it
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=br.com.bratevan.cbu2015\n' "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > "$t/test-classes/com/android/tools/test_config.properties"
# The stand-in server's certificate for the two https hosts, trusted by the test JVM.
[ -f "$t/stubs.p12" ] || keytool -genkeypair -keystore "$t/stubs.p12" -storetype PKCS12 -storepass stubs123 \
  -alias stubs -keyalg RSA -dname CN=stubs -validity 3650 \
  -ext SAN=dns:www.app-server.example,dns:www.app-servidor.example >/dev/null 2>&1
