# Unzips each AAR's classes into target/classes and makes R with Debian's aapt for the app and each library.
set -e;cd target;mkdir -p r
for a in dependency/*.aar;do d=${a%.aar};unzip -qo $a -d $d;unzip -qo $d/classes.jar -d classes
[ -d $d/res ]&&S="$S -S $d/res";P=$P:`sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml`;done
aapt p -fm --auto-add-overlay --extra-packages $P -J r -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -F r.ap_
javac -d classes `find r -name R.java`
