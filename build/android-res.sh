#!/bin/bash
# Called by maven-antrun-plugin in generate-sources, after maven-dependency-plugin has
# copied every AAR dependency to target/aar/<groupId>.<artifactId>-<version>.aar.
#  0. jetifies the AARs whose classes still name android.support.* (build/Jet.java, served
#     jetifier-processor on JETIFIER_CP), then unzips each AAR into target/aar/<name>/
#  1. puts each AAR's classes.jar and libs/*.jar into target/classes (compile + test class path)
#  2. aapt2 compile: the app's res and each AAR's res
#  3. aapt2 link against API 29 framework-res.apk (AAR res as overlays, app res last so it wins)
#     -> target/android/resources.ap_, and R.java for the app package and each library package
#     (read from the AAR's AndroidManifest.xml) -> target/generated-sources/r
#  4. writes com/android/tools/test_config.properties for Robolectric into target/test-classes
#     (the assets, each AAR's and the app's merged into target/android/assets, go into resources.ap_ too)
set -euo pipefail
BASE=$1                                   # ${project.basedir}
T=$2                                      # ${project.build.directory}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MAIN=$BASE/src/main
OUT=$T/android
rm -rf "$OUT" "$T/generated-sources/r"
mkdir -p "$OUT/flat" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

# 0. jetify: old support-library AARs rewritten in place to androidx
jet=()
for aar in "$T"/aar/*.aar; do
  case $(basename "$aar") in androidx.*|com.google.*) continue ;; esac   # androidx keeps its own android.support.v4 names
  unzip -p "$aar" classes.jar > "$T/aar/classes.tmp" 2>/dev/null || true
  if [ "$(unzip -p "$T/aar/classes.tmp" 2>/dev/null | grep -ac 'android/support/')" != 0 ]; then
    jet+=("$aar" "$aar.jet")
  fi
done
rm -f "$T/aar/classes.tmp"
if [ ${#jet[@]} -gt 0 ]; then
  java -cp "${JETIFIER_CP:?jetifier class path}" "$BASE/build/Jet.java" "${jet[@]}"
  for ((i = 0; i < ${#jet[@]}; i += 2)); do mv "${jet[i+1]}" "${jet[i]}"; done
fi

pkgs=()
overlays=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d=$T/aar/$name/
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  rm "$aar"   # consumed: copy-dependencies brings it back next run, so AARs of old versions never linger
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x "META-INF/MANIFEST.MF" -d "$T/classes"
  done
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$OUT/flat/$name.zip"
    overlays+=(-R "$OUT/flat/$name.zip")
  fi
  # the libraries' assets (a date picker's font ...) merged with the app's, which are copied last and win
  [ -d "$d/assets" ] && mkdir -p "$OUT/assets" && cp -r "$d/assets/." "$OUT/assets/"
  # an R class only for libraries whose code can use one (non-empty R.txt); 95 MB of R.java otherwise
  [ -n "$pkg" ] && [ -s "$d/R.txt" ] && pkgs+=("$pkg")
done

mkdir -p "$OUT/assets" && { [ ! -d "$MAIN/assets" ] || cp -r "$MAIN/assets/." "$OUT/assets/"; }
APP_PKG=$(tr '\n' ' ' < "$MAIN/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
aapt2 compile --dir "$MAIN/res" -o "$OUT/flat/app.zip"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -I "$FW" --manifest "$MAIN/AndroidManifest.xml" --auto-add-overlay \
  ${extra:+--extra-packages "$extra"} --java "$T/generated-sources/r" \
  -o "$OUT/resources.ap_" -A "$OUT/assets" "${overlays[@]}" -R "$OUT/flat/app.zip"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$MAIN/AndroidManifest.xml
android_merged_assets=$OUT/assets
android_custom_package=$APP_PKG
PROPS
echo "android-res: linked $((${#overlays[@]} / 2)) AAR res dirs, R for ${#pkgs[@]} library packages"
