#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources):
#  1. unpacks each AAR that Maven copied to target/aars: its classes.jar onto target/classes, its res/ for aapt;
#  2. builds the seed database asset from its SQL (src/main/db/*.sql -> src/main/assets/database/base_rcv5.db);
#  3. runs Debian's aapt on src/main/res with the AARs' res/: one set of ids, R for the app's packages and the
#     AARs' packages (target/generated-sources/r), and the resource package that Robolectric loads;
#  4. writes com/android/tools/test_config.properties on the test class path, naming that package.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res_args=() packages=(fr.zalritia.commons fr.zalritia.core fr.zalritia.tpe com.zenrovia.mpos.sdk com.starmicronics.cloudservices)
for aar in "$t"/aars/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes" -x "META-INF/*" 2>/dev/null || true
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

assets=$base/src/main/assets
if compgen -G "$base/src/main/db/*.sql" >/dev/null; then
  mkdir -p "$assets/database"
  db=$assets/database/base_rcv5.db
  rm -f "$db"
  cat "$base"/src/main/db/*.sql | sqlite3 "$db"
fi
asset_args=()
[ -d "$assets" ] && asset_args=(-A "$assets")

apk=$t/rovercash-resources.ap_
rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$apk" "${asset_args[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=fr.zalritia.rovercash
PROPS
