#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the classpath, and compiles
# the app's and the libraries' resources with Debian's aapt into R classes and the resource package
# that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes/com/android/tools $T/generated-sources/r

# Each AAR is unpacked beside itself; its classes (and the jars it carries) go to the main class output.
for aar in $T/aar/*.aar; do
    [ -d "${aar%.aar}" ] && continue
    unzip -qo "$aar" -d "${aar%.aar}"
    # This aapt reads ids declared as <item type="id">, not as <id>.
    find "${aar%.aar}" -path '*/res/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
done
for jar in $T/aar/*/classes.jar $T/aar/*/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
done

# Resources: the app's first, then each library's; an R class for each library package.
args=(-S src/main/res)
[ -d src/main/assets ] && args+=(-A src/main/assets)
pkgs=(com.ringshow.base com.petcare.app com.umeng.umzid)
for d in $T/aar/*/; do
    [ -d "$d/res" ] && args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.yl.callshow.soundbyte
PROPS

