#!/usr/bin/env bash
# Links the app's Android resources with the AARs' resources using Debian's aapt (aapt 1),
# writes R.java for the app and every library package, and tells Robolectric where they are.
# Called by the pom (generate-sources) as: link-resources.sh <basedir> <build directory>
set -euo pipefail
base=$1; out=$2
fw=/usr/share/android-framework-res/framework-res.apk
aars=$out/aar; res=$out/aar-res; gen=$out/generated-sources/r
rm -rf "$res" "$gen"; mkdir -p "$res" "$gen" "$out/classes" "$out/test-classes" "$out/generated-test-resources/com/android/tools"
sargs=(); pkgs=()
for f in "$out"/aar-files/*.aar; do
  n=$(basename "$f" .aar); [ -d "$aars/$n" ] || { mkdir -p "$aars/$n" && (cd "$aars/$n" && unzip -qo "$f"); }
done
for d in "$aars"/*/; do
  name=$(basename "$d")
  if [ -f "$d/classes.jar" ]; then
    case "$name" in monitor-*) (cd "$out/test-classes" && unzip -qo "$d/classes.jar" -x "META-INF/*" 2>/dev/null || true);;
                    # support-compat repeats a few old-named AIDL classes that androidx.core (unpacked before it) holds: core's stay
                    support-compat-*) (cd "$out/classes" && unzip -qn "$d/classes.jar" -x "META-INF/*" 2>/dev/null || true);;
                    *) (cd "$out/classes" && unzip -qo "$d/classes.jar" -x "META-INF/*" 2>/dev/null || true);; esac
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  # support-compat's resources are androidx.core's under older formats, which aapt refuses beside core's: core's serve both R classes
  case "$name" in support-compat-*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$res/$name"; sargs+=(-S "$res/$name")
  fi
done
# aapt 1 reads what aapt 2 wrote only after these rewrites of the build's own copies
find "$res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
  s#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
  s#<macro[^>]*/>##g; s#<macro[^>]*>.*?</macro>##gs;
  s#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="$1"/>#g;
  s#<attr name="(android:[^"]*)" format="[^"]*"\s*/>#<attr name="$1"/>#g;
  s#<attr name="android:lStar"\s*/>##g;'
find "$res" -path '*/layout*' -name '*.xml' -o -path '*/drawable*' -name '*.xml' -o -path '*/anim*' -name '*.xml' -o -path '*/animator*' -name '*.xml' -o -path '*/color*' -name '*.xml' | xargs -r perl -pi -e 's#"\@id/#"\@+id/#g'
# the template database res/raw/bancomovel is built from its SQL text (src/main/sql/bancomovel.sql)
dbres=$out/generated-res; rm -rf "$dbres"; mkdir -p "$dbres/raw"
sqlite3 "$dbres/raw/bancomovel" < "$base/src/main/sql/bancomovel.sql"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" br.com.midatec.guaranilib br.com.midatec.sinc br.com.midatec.util br.com.midatec.afv.app | sort -u | grep -vx 'br.com.midatec.afv' | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" -S "$dbres" "${sargs[@]}" ${assets[@]+"${assets[@]}"} -I "$fw" \
  --custom-package br.com.midatec.afv --extra-packages "$extra" -F "$out/resources.ap_"
# androidx.core reads the styleable index of android:lStar (API 31), which API 29's framework lacks: it gets the index of the lStar attribute that core declares itself
for r in $(grep -rl 'int\[\] ColorStateListItem' "$gen"); do
  perl -0pi -e 's#(public static final int ColorStateListItem_lStar = (\d+);)#$1\n        public static final int ColorStateListItem_android_lStar = $2;#' "$r"
done
cat > "$out/generated-test-resources/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=br.com.midatec.afv
P
