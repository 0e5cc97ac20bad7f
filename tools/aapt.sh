#!/usr/bin/env bash
# Unpacks the AAR dependencies, compiles their classes into the build and links all resources with aapt:
# makes com.melnemex.R (and the libraries' R classes), target/resources.ap_ and the Robolectric test config.
# Arguments: project dir, build dir. Test-only AARs (androidx.test) go to the test classes.
set -euo pipefail
base=$1 build=$2
mkdir -p "$build/classes" "$build/test-classes/com/android/tools" "$build/generated-sources/r" "$build/aar-x"
res_args=() packages=()
for aar in "$build"/aar/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$build/aar-x/$name"
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
	fi
	case $name in
		monitor-*|espresso-*) unzip -qo "$dir/classes.jar" -d "$build/test-classes" -x 'META-INF/*'; continue ;;
	esac
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$build/classes" -x 'META-INF/*'
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -A "$base/src/main/assets" -S "$base/src/main/res" "${res_args[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J "$build/generated-sources/r" \
	--extra-packages "$extra" -F "$build/resources.ap_"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.melnemex
PROPS
