#!/usr/bin/env bash
# Build step (run by the pom at generate-sources): Maven puts no AAR on a class path, so this
# unzips each AAR's classes into target/classes (target/test-classes for test AARs), then lets
# aapt package the app's resources with the libraries' into target/resources.ap_ and write the
# libraries' R classes. The app keeps its own R.java; public.xml, made from it, keeps its ids.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
packages=()
res=()
for scope in compile runtime test; do
  [ -d "$t/aars/$scope" ] || continue
  out="$t/classes"; [ "$scope" = test ] && out="$t/test-classes"
  mkdir -p "$out"
  for aar in "$t/aars/$scope"/*.aar; do
    dir="$t/aar/$(basename "$aar" .aar)"
    stamp="$out/.aars/$(basename "$aar")"
    if [ ! -f "$stamp" ]; then
      rm -rf "$dir" && mkdir -p "$dir" "$out/.aars" && unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
      done
      touch "$stamp"
      if [ -d "$dir/res" ]; then
        # aapt 1 knows neither <id name=".."/> nor android:lStar (API 31).
        { grep -rlE '<id |lStar' "$dir/res" || true; } | xargs -r sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's# android:lStar="[^"]*"##g' -e '/<attr name="android:lStar"/d'
      fi
    fi
    rm -f "$out/module-info.class"
    [ "$scope" = test ] && continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  done
done

# public.xml from R.java: each resource keeps the id that R.java gives it.
mkdir -p "$t/public-res/values"
awk 'BEGIN { print "<resources>" }
  /static final class/ { type = $5 }
  /public static int/ { name = $4; gsub(/_/, ".", name); if (type != "style") name = $4; id = $6; sub(/;/, "", id)
    printf "  <public type=\"%s\" name=\"%s\" id=\"%s\" />\n", type, name, id }
  END { print "</resources>" }' src/main/java/com/calbenor/purplechat/R.java > "$t/public-res/values/public.xml"

rm -rf "$t/r-gen" && mkdir -p "$t/r-gen"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$t/public-res" "${res[@]}" -I "$framework" \
  -F "$t/resources.ap_" -J "$t/r-gen" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx com.calbenor.purplechat | paste -sd:)"
rm "$t/r-gen/com/calbenor/purplechat/R.java"
find "$t/r-gen" -name R.java > "$t/r-gen/files.txt"
javac -nowarn -d "$t/classes" @"$t/r-gen/files.txt"
