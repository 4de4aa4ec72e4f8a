/*
 * Holds the IPI, PIS and COFINS rates plus four text flags about adding IPI into the COFINS, PIS
 * and ICMS bases. The no-argument constructor sets every rate to 0 and every flag to an empty
 * string. The seven-argument constructor stores whatever it receives, nulls included.
 */
package br.com.midatec.afv.dados;

public class IpiPisCofinsMargem {

    /**
     * The field initializers give IPI and PIS 0 but leave COFINS null. Both constructors then
     * overwrite all three.
     */
    Double aliquotaIPI = 0d,
            aliquotaPIS = 0d,
            aliquotaCOFINS;
    String incluiIpiBaseCofins,
            incluiipiBasePis,
            cfopSomaIpiBaseICMS,
            pessoaSomaIpiBaseICMS;

    public IpiPisCofinsMargem(Double aliquotaIPI,
                              Double aliquotaPIS,
                              Double aliquotaCOFINS,
                              String incluiIpiBaseCofins,
                              String incluiipiBasePis,
                              String cfopSomaIpiBaseICMS,
                              String pessoaSomaIpiBaseICMS) {
        this.aliquotaIPI = aliquotaIPI;
        this.aliquotaPIS = aliquotaPIS;
        this.aliquotaCOFINS = aliquotaCOFINS;
        this.incluiIpiBaseCofins = incluiIpiBaseCofins;
        this.incluiipiBasePis = incluiipiBasePis;
        this.cfopSomaIpiBaseICMS = cfopSomaIpiBaseICMS;
        this.pessoaSomaIpiBaseICMS = pessoaSomaIpiBaseICMS;
    }

    public Double getAliquotaCOFINS() {
        return aliquotaCOFINS;
    }

    public Double getAliquotaIPI() {
        return aliquotaIPI;
    }

    public Double getAliquotaPIS() {
        return aliquotaPIS;
    }

    public String getCfopSomaIpiBaseICMS() {
        return cfopSomaIpiBaseICMS;
    }

    public String getIncluiIpiBaseCofins() {
        return incluiIpiBaseCofins;
    }

    public String getIncluiipiBasePis() {
        return incluiipiBasePis;
    }

    public String getPessoaSomaIpiBaseICMS() {
        // Returns N when the field is null. The setter below stores F for null, so this default is
        // reached only through a null passed to the seven-argument constructor.
        return pessoaSomaIpiBaseICMS != null ? pessoaSomaIpiBaseICMS : "N";
    }

    public void setAliquotaCOFINS(Double aliquotaCOFINS) {
        this.aliquotaCOFINS = aliquotaCOFINS;
    }

    public void setAliquotaIPI(Double aliquotaIPI) {
        this.aliquotaIPI = aliquotaIPI;
    }

    public void setAliquotaPIS(Double aliquotaPIS) {
        this.aliquotaPIS = aliquotaPIS;
    }

    public void setCfopSomaIpiBaseICMS(String cfopSomaIpiBaseICMS) {
        // Each of the four flag setters stores F in place of null, so a flag last set through its
        // setter is never null. The constructors make no such replacement.
        this.cfopSomaIpiBaseICMS = (cfopSomaIpiBaseICMS == null) ? "F" : cfopSomaIpiBaseICMS;
    }

    public void setIncluiIpiBaseCofins(String incluiIpiBaseCofins) {
        this.incluiIpiBaseCofins = (incluiIpiBaseCofins == null) ? "F" : incluiIpiBaseCofins;
    }

    public void setIncluiipiBasePis(String incluiipiBasePis) {
        this.incluiipiBasePis = (incluiipiBasePis == null) ? "F" : incluiipiBasePis;
    }

    public void setPessoaSomaIpiBaseICMS(String pessoaSomaIpiBaseICMS) {
        this.pessoaSomaIpiBaseICMS = pessoaSomaIpiBaseICMS == null ? "F": pessoaSomaIpiBaseICMS;
    }

    public IpiPisCofinsMargem() {
        aliquotaIPI = 0d;
        aliquotaPIS = 0d;
        aliquotaCOFINS = 0d;
        incluiIpiBaseCofins = "";
        incluiipiBasePis = "";
        cfopSomaIpiBaseICMS = "";
        pessoaSomaIpiBaseICMS = "";
    }
}
