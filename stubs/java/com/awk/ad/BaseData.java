// Stand-in for the self-served ("awk") ad SDK's ad data base type (com.awk.ad, the maker's, not in
// the tree): no such ad is ever served here.
package com.awk.ad;

public abstract class BaseData {
}
