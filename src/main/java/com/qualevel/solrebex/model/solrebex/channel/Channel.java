/*
 * A live channel that is handed between screens as a Parcel: numbers, slug, social and target
 * data, its program guide list with the current entry, logo, login flag and ad settings. The slug
 * "99" marks the main channel, and getCurrentEPG, getNextEPG, isCh99 and getLiveType all branch on
 * it. getNextEPG steps from the current entry to the next one in epgs, so setEpgs and
 * setCurrentEPG need matching data first.
 */
package com.qualevel.solrebex.model.solrebex.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.Target;
import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.model.solrebex.program.Social;

import java.util.List;

public class Channel extends AbsLiveChannel implements Parcelable {
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
    String nodeId;
    String channelNo;
    String channelNoForVod;
    Social social;
    String slug;
    Target __target;
    List<EPG> epgs;
    EPG currentEPG;
    String name;
    String channelLogoLink;
    String channelName;
    boolean requiredLogin;

    AdSpec ad_spec;


    @Override
    public String toString() {
        return "Channel{" +
                "nodeId='" + nodeId + '\'' +
                ", channelNo='" + channelNo + '\'' +
                ", channelNoForVod='" + channelNoForVod + '\'' +
                ", social=" + social +
                ", slug='" + slug + '\'' +
                ", __target=" + __target +
                ", epgs=" + epgs +
                ", currentEPG=" + currentEPG +
                ", name='" + name + '\'' +
                ", channelLogoLink='" + channelLogoLink + '\'' +
                ", requiredLogin=" + requiredLogin +
                ", ad_spec=" + ad_spec +
                '}';
    }

    public String getChannelNo() {
        return channelNo == null ? "Null" : channelNo;
    }

    public String getChannelNoForVod() {
        return channelNoForVod == null ? "Null" : channelNoForVod;
    }

    public static Creator<Channel> getCREATOR() {
        return CREATOR;
    }

    public List<EPG> getEpgs() {
        return epgs;
    }

    /**
     * Returns the stored current entry only when slug is "99". For any other slug it returns null,
     * even after setCurrentEPG.
     */
    public EPG getCurrentEPG() {
        if(this.slug.equals("99")){
            return this.currentEPG;
        }else {
            return null;
        }
    }

    /**
     * Scans epgs for an entry whose slug equals the current entry's and returns the element after
     * that entry's indexOf position. With [A, B, C] and current B, the match is at 1 and C is
     * returned. With current C, index 3 is out of range and the result is null. A null current
     * entry or a null list also gives null.
     */
    public EPG getNextEPG() {
        if (getCurrentEPG() != null && epgs != null) {
            for (EPG node : this.epgs) {
                if (this.currentEPG.getSlug().equals(node.getSlug())) {
                    int idx = this.epgs.indexOf(node);
                    idx++;
                    if(idx < this.epgs.size()){
                        return this.epgs.get(idx);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Applies the same slug test as getLiveType, but returns a boxed Boolean.
     */
    public Boolean isCh99(){
        if(this.slug.equals("99")){
            return true;
        }else{
            return false;
        }
    }

    public String getName() {
        return name == null ? "Null" : name;
    }

    /**
     * Unlike the other getters, a missing channel name becomes the empty string rather than
     * "Null".
     */
    public String getChannelName() {
        return channelName == null ? "" : channelName;
    }

    /**
     * Channel "99" is the main channel; every other channel is an ad hoc live.
     */
    @Override
    public LiveType getLiveType() {
        return "99".equals(slug) ? LiveType.Ch99 : LiveType.Adhoc;
    }

    /**
     * The video host plays a channel by its number.
     */
    @Override
    public String getPlayableChannelStr() {
        return channelNo;
    }

    /**
     * Tracking uses the raw channel number, which can be null here, while getChannelNo returns
     * "Null" instead.
     */
    @Override
    public String getTrackingName() {
        return channelNo;
    }

    /**
     * Returns the raw nodeId, which may be null, whereas getNodeId substitutes "Null".
     */
    @Override
    public String getId() {
        return nodeId;
    }

    public String getNodeId() {
        return nodeId == null ? "Null" : nodeId;
    }

    public String getSlug() {
        return slug;
    }

    public Social getSocial() {
        return social;
    }

    public Target get__target() {
        return __target;
    }

    public String getChannelLogoLink() {
        return channelLogoLink;
    }

    public void setEpgs(List<EPG> epgs) {
        this.epgs = epgs;
    }

    public void setCurrentEPG(EPG currentEPG) {
        this.currentEPG = currentEPG;
    }

    public Channel(){
    }

    public AdSpec getAd_spec() {
        return ad_spec;
    }

    public void setAd_spec(AdSpec spec) {
        ad_spec = spec;
    }

    public boolean getRequireLogin() {
        return requiredLogin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nodeId, channelNo, social, slug, __target, epgs as a typed list, currentEPG, name,
     * channelLogoLink, requiredLogin and ad_spec, in that order. The Parcel constructor reads
     * exactly this sequence, so a change on one side must be mirrored on the other.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(nodeId);
        parcel.writeString(channelNo);
        parcel.writeParcelable(social, i);
        parcel.writeString(slug);
        parcel.writeParcelable(__target, i);
        parcel.writeTypedList(epgs);
        parcel.writeParcelable(currentEPG, i);
        parcel.writeString(name);
        parcel.writeString(channelLogoLink);
        parcel.writeByte((byte) (requiredLogin ? 1 : 0));
        parcel.writeParcelable(ad_spec, i);

    }

    protected Channel(Parcel in) {
        nodeId = in.readString();
        channelNo = in.readString();
        social = in.readParcelable(Social.class.getClassLoader());
        slug = in.readString();
        __target = in.readParcelable(Target.class.getClassLoader());
        // Pairs with writeTypedList above: EPG.CREATOR rebuilds each entry into a new ArrayList,
        // and a list written as null comes back null.
        epgs = in.createTypedArrayList(EPG.CREATOR);
        currentEPG = in.readParcelable(EPG.class.getClassLoader());
        name = in.readString();
        channelLogoLink = in.readString();
        requiredLogin = in.readByte() != 0;
        ad_spec = in.readParcelable(AdSpec.class.getClassLoader());
    }

    /**
     * Two channels are equal when nodeId, channelNo, channelNoForVod, social, slug, __target,
     * epgs, currentEPG, name and channelLogoLink all match, with two nulls counting as a match.
     * channelName, requiredLogin and ad_spec are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Channel channel = (Channel) o;

        if (nodeId != null ? !nodeId.equals(channel.nodeId) : channel.nodeId != null) return false;
        if (channelNo != null ? !channelNo.equals(channel.channelNo) : channel.channelNo != null)
            return false;
        if (channelNoForVod != null ? !channelNoForVod.equals(channel.channelNoForVod) : channel.channelNoForVod != null)
            return false;
        if (social != null ? !social.equals(channel.social) : channel.social != null) return false;
        if (slug != null ? !slug.equals(channel.slug) : channel.slug != null) return false;
        if (__target != null ? !__target.equals(channel.__target) : channel.__target != null)
            return false;
        if (epgs != null ? !epgs.equals(channel.epgs) : channel.epgs != null) return false;
        if (currentEPG != null ? !currentEPG.equals(channel.currentEPG) : channel.currentEPG != null)
            return false;
        if (name != null ? !name.equals(channel.name) : channel.name != null) return false;
        return channelLogoLink != null ? channelLogoLink.equals(channel.channelLogoLink) : channel.channelLogoLink == null;

    }

    /**
     * Combines the same ten fields as equals with the 31-multiplier pattern, counting null as 0,
     * so equal channels hash alike.
     */
    @Override
    public int hashCode() {
        int result = nodeId != null ? nodeId.hashCode() : 0;
        result = 31 * result + (channelNo != null ? channelNo.hashCode() : 0);
        result = 31 * result + (channelNoForVod != null ? channelNoForVod.hashCode() : 0);
        result = 31 * result + (social != null ? social.hashCode() : 0);
        result = 31 * result + (slug != null ? slug.hashCode() : 0);
        result = 31 * result + (__target != null ? __target.hashCode() : 0);
        result = 31 * result + (epgs != null ? epgs.hashCode() : 0);
        result = 31 * result + (currentEPG != null ? currentEPG.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (channelLogoLink != null ? channelLogoLink.hashCode() : 0);
        return result;
    }
}
