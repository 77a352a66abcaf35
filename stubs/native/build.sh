#!/bin/bash
# Builds the JNI stand-ins beside this script (each C file says what it stands in for) into
# target/native/ of the project, for java.library.path. Run from the project root:
#   bash stubs/native/build.sh
set -e
cd "$(dirname "$0")/../.."
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
src=stubs/native
out=target/native
mkdir -p "$out"
build() {
    local name=$1
    shift
    gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$out/lib$name.so" "$@" -lm -lpthread
}
build PanoPlayer "$src/panoplayer.c"
build ijkffmpeg "$src/loadable.c"
build M1Player "$src/m1player.c"
build PiliRtmp "$src/loadable.c"
build MaskAndWeight "$src/maskandweight.c"
