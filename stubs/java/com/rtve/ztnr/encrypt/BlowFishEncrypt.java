// Stand-in for the maker's URL library's cipher (not served). No cipher is written: the stand-in
// URL client signs nothing, so this only fills the client's constructor.
package com.rtve.ztnr.encrypt;

public class BlowFishEncrypt {
}
