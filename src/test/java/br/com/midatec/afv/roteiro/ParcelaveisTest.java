/*
 * Writes four of the app's Parcelable values into an android Parcel and reads each back through
 * its CREATOR, as the system does between screens, then checks the fields those screens rely on.
 * Each test builds its value the way its screen would, passes it through the shared ida_e_volta
 * round trip, and asserts only on the copy. The last test reaches a private nested type by
 * reflection. It also gives the restored Bundle a class loader before reading its list.
 */
package br.com.midatec.afv.roteiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.cliente.CadastroClienteCamposAdicionaisFragment;
import br.com.midatec.afv.objetivos.filtro.Filtro;
import br.com.midatec.afv.objetivos.filtro.RepresentanteFiltro;
import br.com.midatec.afv.pedidomultiloja.ItemCliente;
import br.com.midatec.afv.pedidomultiloja.ItemPedidoMultiloja;
import br.com.midatec.afv.pedidomultiloja.PedidoMultiloja;
import br.com.midatec.sinc.model.Representante;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Round-trips the app's Parcelables through a real Parcel, as the system does with every Intent
 * extra, fragment argument and saved state on a device (Robolectric hands them over unparcelled).
 * It sits in roteiro because Filtros' categories and ordering are package-private.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelaveisTest {

    /**
     * Writes origem into a pooled parcel with no flags, then lets the given creator build a new
     * object from the same bytes. The result is a copy that has been through every writeToParcel
     * and createFromParcel of the value and its fields.
     */
    private static <T> T ida_e_volta(Parcelable origem, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        origem.writeToParcel(parcel, 0);
        // Rewinds to the start, because writing leaves the position after the last byte and the
        // creator would otherwise read from there.
        parcel.setDataPosition(0);
        T lido = creator.createFromParcel(parcel);
        // The parcel goes back to the pool once the creator has finished reading from it.
        parcel.recycle();
        return lido;
    }

    /**
     * The representative list must keep its order, each entry's code-number-name text and its
     * selected flag. The selected codes on the copy are then only "10".
     */
    @Test
    public void filtroDeObjetivosVoltaComOsRepresentantesESuaSelecao() {
        // As MontaFiltroTask builds it and the filter dialog checks one.
        RepresentanteFiltro ana = new RepresentanteFiltro(new Representante("10", 1, "Ana Souza"));
        RepresentanteFiltro bruno = new RepresentanteFiltro(new Representante("20", 2, "Bruno Lima"));
        // Only the first entry is selected, so the copy has to tell a selected entry from an
        // unselected one, not just restore all flags alike.
        ana.setSelected(true);
        Filtro filtro = new Filtro();
        filtro.setRepresentantes(Arrays.asList(ana, bruno));

        Filtro lido = ida_e_volta(filtro, Filtro.CREATOR);

        List<RepresentanteFiltro> representantes = lido.getRepresentantes();
        assertEquals(2, representantes.size());
        assertEquals("10-1: Ana Souza", representantes.get(0).toString());
        assertEquals("20-2: Bruno Lima", representantes.get(1).toString());
        assertTrue(representantes.get(0).isSelected());
        assertFalse(representantes.get(1).isSelected());
        assertEquals(Collections.singletonList("10"), lido.getCodigoRepresentantesSelected());
    }

    /**
     * The date, one category flag and two ordering fields are set before the round trip. Each must
     * read back unchanged, and the copy's categories must report a selected filter.
     */
    @Test
    public void filtrosDoRoteiroVoltamComCategoriasEOrdenacao() {
        // As DialogFiltro sets them: not visited clients, ordered by fantasy name.
        Filtros filtros = new Filtros();
        // A fixed instant in milliseconds, so the restored date can be compared by equality with a
        // new Date built from the same number.
        filtros.setData(new Date(1700000000000L));
        filtros.getCategorias().naoVisitados = true;
        filtros.getOrdenacao().fantasia = true;
        // tipo is a char, written and read as its own field beside the boolean fantasia.
        filtros.getOrdenacao().tipo = 'F';

        Filtros lidos = ida_e_volta(filtros, Filtros.CREATOR);

        assertEquals(new Date(1700000000000L), lidos.getData());
        assertTrue(lidos.getCategorias().hasFiltroSelecionado());
        assertTrue(lidos.getCategorias().naoVisitados);
        assertTrue(lidos.getOrdenacao().fantasia);
        assertEquals('F', lidos.getOrdenacao().tipo);
    }

    /**
     * One item for P1 with one client entry selling 6 goes through. The copy must keep the
     * network-typing flag off, a single item, and the quantity found by client code C1.
     */
    @Test
    public void pedidoMultilojaVoltaComSeusItens() {
        PedidoMultiloja pedido = new PedidoMultiloja();
        pedido.setDigitacaoRede(false);
        ItemPedidoMultiloja item = new ItemPedidoMultiloja();
        item.setCodigoProduto("P1");
        ItemCliente itemCliente = new ItemCliente("C1", "Mercado Um");
        itemCliente.setQuantidadeVendida(6);
        item.addItemCliente(itemCliente);
        pedido.insertItem(item);

        PedidoMultiloja lido = ida_e_volta(pedido, PedidoMultiloja.CREATOR);

        assertFalse(lido.isDigitacaoRede());
        assertEquals(1, lido.getItens().size());
        assertEquals("P1", lido.getItens().get(0).getCodigoProduto());
        // The quantity is compared as a number with zero tolerance, so 6 must come back exactly.
        assertEquals(6, lido.getItens().get(0).getItens().get("C1").getQuantidadeVendida(), 0);
    }

    @Test
    public void camposAdicionaisDoClienteRestauramOsCamposGuardados() throws Exception {
        // onSaveInstanceState keeps an IdsSpinner per filled field under "chaves"; the system
        // parcels that state and hands it back to onViewStateRestored.
        Constructor<?> construtor = Class.forName(CadastroClienteCamposAdicionaisFragment.class.getName() + "$IdsSpinner")
                .getDeclaredConstructor();
        // IdsSpinner is a private nested class of the fragment. It is loaded by its binary name
        // and its no-argument constructor made accessible, so the test stores the same element
        // type the fragment's saved state holds.
        construtor.setAccessible(true);
        ArrayList<Parcelable> ids = new ArrayList<>();
        ids.add((Parcelable) construtor.newInstance());
        Bundle estado = new Bundle();
        estado.putParcelableArrayList("chaves", ids);

        // The whole Bundle is written, so the list and each element in it go through IdsSpinner's
        // own parcel code.
        Bundle lido = ida_e_volta(estado, Bundle.CREATOR);
        // A Bundle read from a Parcel needs a class loader that can find the app's Parcelable
        // types before their values are read. The fragment's loader is set before the list is
        // fetched.
        lido.setClassLoader(CadastroClienteCamposAdicionaisFragment.class.getClassLoader());

        assertEquals(1, lido.getParcelableArrayList("chaves").size());
    }
}
