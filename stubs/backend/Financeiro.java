// Stand-in for the app's backend server and its payment processor: balances per city, the
// statement of recorded movements, credit purchases (card, debit card with a 3-D Secure page,
// bank slip with its PDF, Pix), the bank's payment notice, saved cards and payment types. Card and
// debit payments are refused unless a test has set aprovarCartoes.
package backend;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Backend.Falha;
import static backend.Backend.Pagina;
import static backend.Backend.Resposta;
import static backend.Backend.achar;
import static backend.Backend.agora;
import static backend.Backend.centavos;
import static backend.Backend.estado;
import static backend.Backend.inteiro;
import static backend.Backend.lista;
import static backend.Backend.m;
import static backend.Backend.mapa;
import static backend.Backend.num;
import static backend.Backend.proximo;
import static backend.Backend.str;
import static backend.Backend.vazio;

public final class Financeiro {

    /** Whether the processor approves card and debit payments: off unless a test's own call sets it. */
    public static boolean aprovarCartoes;

    private Financeiro() {
    }

    static double saldo(Map<String, Object> conta, int empresa) {
        return num(mapa(conta, "saldos"), String.valueOf(empresa));
    }

    /** Changes the balance and records the movement; returns the new balance. */
    static double movimento(Map<String, Object> conta, int empresa, String descricao, double valor,
                            List<Map<String, Object>> itens, List<Object> tickets) {
        double novo = centavos(saldo(conta, empresa) + valor);
        mapa(conta, "saldos").put(String.valueOf(empresa), novo);
        lista(conta, "movimentacoes").add(m("id", proximo(), "empresa", empresa, "descricao", descricao, "dataRegistro", agora(),
                "data", agora().substring(0, 10), "valor", centavos(valor), "saldoAtualizado", novo, "itens", itens, "_tickets", tickets));
        return novo;
    }

    /** Movements whose time is in the period, newest first. */
    public static Resposta extrato(Pedido p) {
        Map<String, Object> conta = p.conta();
        List<Map<String, Object>> movimentos = new ArrayList<>();
        for (Map<String, Object> mov : lista(conta, "movimentacoes")) {
            String data = str(mov, "dataRegistro");
            if ((vazio(p.s("dataInicial")) || data.compareTo(p.s("dataInicial")) >= 0)
                    && (vazio(p.s("dataFinal")) || data.compareTo(p.s("dataFinal")) <= 0)) {
                movimentos.add(mov);
            }
        }
        movimentos.sort(Comparator.comparing((Map<String, Object> mov) -> str(mov, "dataRegistro")).thenComparing(mov -> num(mov, "id")).reversed());
        return new Resposta().add("movimentacoes", movimentos);
    }

    /** The tickets a parking or warning payment movement paid for. */
    public static Resposta consultarTicketsByMovimentacao(Pedido p) {
        Map<String, Object> mov = achar(lista(p.conta(), "movimentacoes"), "id", p.i("id"));
        if (mov == null) throw new Falha("APP.63", "Movimentação não encontrada.");
        Resposta r = new Resposta();
        for (Object codigo : Backend.valores(mov, "_tickets")) {
            r.add("advertencias", Estacionamentos.ticket(p, achar(lista("tickets"), "codigoEstacionamento", codigo)));
        }
        return r;
    }

    /** Slips past their due date without payment become void ("b"). */
    public static Resposta consultarBoletos(Pedido p) {
        Resposta r = new Resposta();
        for (Map<String, Object> b : lista(p.conta(), "boletos")) {
            if ("a".equals(b.get("status")) && str(b, "dataVencimento").compareTo(LocalDate.now().toString()) < 0) b.put("status", "b");
            if (vazio(p.s("filtro")) || p.s("filtro").equals(b.get("status"))) r.add("boletos", b);
        }
        return r;
    }

    /** The slip as a one-page PDF, Base64. */
    public static Resposta imprimirBoleto(Pedido p) {
        Map<String, Object> b = achar(lista(p.conta(), "boletos"), "nossoNumero", p.s("nossoNumero"));
        if (b == null) throw new Falha("BOL.01", "Boleto não encontrado.");
        byte[] pdf = pdf("Boleto de creditos - " + b.get("apelidoEmpresa"), "Valor: R$ " + String.format("%.2f", num(b, "valor")),
                "Vencimento: " + b.get("dataVencimento"), "Nosso numero: " + b.get("nossoNumero"), "Linha digitavel:", str(b, "linhaDigitavel"));
        return new Resposta().add("boletos", m("nossoNumero", b.get("nossoNumero"), "pdf", Base64.getEncoder().encodeToString(pdf)));
    }

    static byte[] pdf(String... linhas) {
        StringBuilder texto = new StringBuilder("BT /F1 12 Tf 16 TL 50 800 Td");
        for (String linha : linhas) {
            String ascii = Normalizer.normalize(linha, Normalizer.Form.NFD).replaceAll("[^\\x20-\\x7E]", "");
            texto.append(" (").append(ascii.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        texto.append(" ET");
        String[] objetos = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + texto.length() + " >>\nstream\n" + texto + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> posicoes = new ArrayList<>();
        for (int i = 0; i < objetos.length; i++) {
            posicoes.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objetos.length + 1).append("\n0000000000 65535 f \n");
        for (int posicao : posicoes) pdf.append(String.format("%010d 00000 n \n", posicao));
        pdf.append("trailer\n<< /Size ").append(objetos.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** Credits a purchase, and the coupon's bonus (also the friend's, for a referral coupon). */
    static double creditar(Map<String, Object> conta, int empresa, double valor, Map<String, Object> cupom) {
        double saldo = movimento(conta, empresa, "COMPRA DE CREDITOS", valor, List.of(), List.of());
        if (cupom != null) {
            double bonus = centavos(inteiro(cupom, "tipoBonus") == 1 ? valor * num(cupom, "bonus") / 100 : num(cupom, "bonus"));
            saldo = movimento(conta, empresa, "BONUS", bonus, List.of(m("descricao", "Cupom " + cupom.get("codigo"), "valor", bonus)), List.of());
            cupom.put("dataUtilizacao", agora());
            Map<String, Object> amigo = achar(lista("contas"), "codigoCliente", cupom.get("_emitente"));
            if (amigo != null) {
                double bonusAmigo = num(mapa(estado, "campanha"), "bonusEmitente");
                movimento(amigo, empresa, "BONUS", bonusAmigo, List.of(m("descricao", "Indicação de " + conta.get("nome"), "valor", bonusAmigo)), List.of());
            }
        }
        return saldo;
    }

    /**
     * Payment types 1 credit card (approved or refused now), 2 debit card (3-D Secure page first), 3 bank slip
     * and 4 Pix (credited when the bank confirms, see confirmarPagamento).
     */
    public static Resposta comprarCreditos(Pedido p) {
        Map<String, Object> conta = p.conta();
        Map<String, Object> empresa = Estacionamentos.empresa(p.i("codigoEmpresa"));
        int codigoEmpresa = inteiro(empresa, "codigoEmpresa");
        double valor = centavos(p.d("valor"));
        if (valor < 5) throw new Falha("APP.70", "O valor mínimo de compra é R$ 5,00.");
        int tipo = p.i("tipoPagamento");
        Map<String, Object> tipoPagamento = achar(lista("tiposPagamento"), "codigo", tipo);
        if (tipoPagamento == null || !Boolean.TRUE.equals(tipoPagamento.get("ativo"))) throw new Falha("APP.71", "Forma de pagamento indisponível.");
        Map<String, Object> cupom = vazio(p.s("idCupom")) ? null : achar(lista(conta, "cupons"), "id", p.i("idCupom"));
        if (!vazio(p.s("idCupom")) && (cupom == null || !Cupons.disponivel(cupom))) throw new Falha("CUP.05", "Cupom indisponível.");
        if (tipo <= 2 && achar(lista(conta, "cartoes"), "id", p.i("idCartao")) == null) throw new Falha("CAR.01", "Cartão não encontrado.");

        String id = String.valueOf(proximo());
        Map<String, Object> compra = m("valor", valor, "paymentId", id, "aprovado", 0);
        if (tipo == 1) {
            if (aprovarCartoes) {
                compra.put("novoSaldo", creditar(conta, codigoEmpresa, valor, cupom));
                compra.put("aprovado", 1);
            }
            return new Resposta().add("compras", compra);
        }
        lista("compras").add(m("paymentId", id, "codigoCliente", conta.get("codigoCliente"), "codigoEmpresa", codigoEmpresa,
                "valor", valor, "idCupom", cupom != null ? cupom.get("id") : null, "status", "p"));
        if (tipo == 2) {
            compra.put("urlAutenticacao", p.base() + "autenticacao3ds?compra=" + id);
        } else if (tipo == 3) {
            String vencimento = LocalDate.now().plusDays(3).toString();
            // The line is 47 digits, with one check digit at the end: the plain sum of the other
            // 46 digits, taken to mod 10. A bank's digitable line is different: it has three field
            // digits checked by mod 10 with weights 2 and 1, and a general digit checked by mod
            // 11.
            String linha = String.format("2379%011d%04d%010d", Long.parseLong(id), LocalDate.now().getDayOfYear(), Math.round(valor * 100));
            linha = String.format("%-46s", linha).replace(' ', '0');
            int soma = 0;
            for (char c : linha.toCharArray()) soma += c - '0';
            linha += (10 - soma % 10) % 10;
            lista(conta, "boletos").add(m("nossoNumero", id, "linhaDigitavel", linha, "dataVencimento", vencimento, "valor", valor,
                    "status", "a", "apelidoEmpresa", empresa.get("apelido")));
            compra.put("nossoNumero", id);
            compra.put("linhaDigitavel", linha);
            compra.put("dataVencimento", vencimento);
        } else {
            compra.put("pixIdentificador", id);
            // A Pix BR Code ends with a CRC16 field (tag 63). This payload has no such field and
            // ends with the transaction id field.
            compra.put("pixQrCode", "00020126330014BR.GOV.BCB.PIX0111" + Contas.digitos(str(empresa, "cnpj")) + "5204000053039865406"
                    + String.format("%.2f", valor).replace(',', '.') + "5802BR62" + String.format("%02d", id.length() + 4) + "05" + String.format("%02d", id.length()) + id);
            compra.put("pixMensagem", "Pague com o QR Code ou copie o código. O crédito entra assim que o pagamento for confirmado.");
        }
        return new Resposta().add("compras", compra);
    }

    private static Map<String, Object> confirmar(String id) {
        Map<String, Object> pendente = achar(lista("compras"), "paymentId", id);
        if (pendente == null || !"p".equals(pendente.get("status"))) return null;
        Map<String, Object> conta = achar(lista("contas"), "codigoCliente", pendente.get("codigoCliente"));
        Map<String, Object> cupom = pendente.get("idCupom") == null ? null : achar(lista(conta, "cupons"), "id", pendente.get("idCupom"));
        creditar(conta, inteiro(pendente, "codigoEmpresa"), num(pendente, "valor"), cupom);
        pendente.put("status", "c");
        Map<String, Object> boleto = achar(lista(conta, "boletos"), "nossoNumero", id);
        if (boleto != null) boleto.put("status", "q");
        return pendente;
    }

    /** The bank's notice that a slip (?nossoNumero=) or a Pix (?pix=) was paid (GET). */
    public static Pagina confirmarPagamento(Pedido p) {
        Map<String, Object> compra = confirmar(vazio(p.s("nossoNumero")) ? p.s("pix") : p.s("nossoNumero"));
        if (compra == null) return new Pagina("Pagamento não encontrado", "<p>Nenhum pagamento pendente com este número.</p>");
        return new Pagina("Pagamento confirmado", "<p>R$ " + String.format("%.2f", num(compra, "valor")) + " creditados.</p>");
    }

    /**
     * The bank's 3-D Secure page of a debit card purchase (GET); authorising credits it, or is refused
     * when the processor approves no cards, and shows the result the app's script reads.
     */
    public static Pagina autenticacao3ds(Pedido p) {
        Map<String, Object> pendente = achar(lista("compras"), "paymentId", p.s("compra"));
        if (pendente == null || !"p".equals(pendente.get("status"))) {
            return new Pagina("Autenticação", "<p>Compra não encontrada ou já autorizada.</p>");
        }
        if ("1".equals(p.s("autorizar"))) {
            if (!aprovarCartoes) {
                pendente.put("status", "r");
                return new Pagina("Pagamento não autorizado", "<p id=\"resultado3ds\" data-resultado=\"recusado\">Voltando ao app...</p>");
            }
            confirmar(p.s("compra"));
            return new Pagina("Pagamento autorizado", "<p id=\"resultado3ds\" data-resultado=\"aprovado\">Voltando ao app...</p>");
        }
        return new Pagina("Autenticação do cartão", "<p>Compra de R$ " + String.format("%.2f", num(pendente, "valor"))
                + "</p><p><a href=\"autenticacao3ds?compra=" + p.s("compra") + "&autorizar=1\"><button>Autorizar</button></a></p>");
    }

    /** Saves a card: Luhn-valid number, MM/yyyy not past, 3-4 digit code. */
    public static Resposta salvarCartao(Pedido p) {
        Map<String, Object> conta = p.conta();
        String numero = Contas.digitos(p.s("numero"));
        int soma = 0;
        for (int i = 0; i < numero.length(); i++) {
            int d = numero.charAt(numero.length() - 1 - i) - '0';
            soma += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        if (numero.length() < 13 || numero.length() > 19 || soma % 10 != 0) throw new Falha("CAR.02", "Número do cartão inválido.");
        String validade = p.s("dataValidade") == null ? "" : p.s("dataValidade");
        if (!validade.matches("\\d{2}/\\d{4}") || LocalDate.of(Integer.parseInt(validade.substring(3)), Integer.parseInt(validade.substring(0, 2)), 1)
                .plusMonths(1).isBefore(LocalDate.now().plusDays(1))) {
            throw new Falha("CAR.03", "Cartão vencido ou validade inválida.");
        }
        if (p.s("codigoSeguranca") == null || !p.s("codigoSeguranca").matches("\\d{3,4}")) throw new Falha("CAR.04", "Código de segurança inválido.");
        String bandeira = numero.matches("(636368|438935|504175|451416|636297).*") ? "ELO" : numero.startsWith("4") ? "VISA"
                : numero.matches("5[1-5].*|2[2-7].*") ? "MASTER" : numero.matches("3[47].*") ? "AMEX" : "OUTRA";
        Map<String, Object> cartao = m("id", proximo(), "ultimosDigitos", numero.substring(numero.length() - 4), "bandeira", bandeira,
                "dataValidade", validade, "nomeTitular", p.s("nomeTitular"));
        lista(conta, "cartoes").add(cartao);
        return new Resposta().add("cartaotokens", cartao);
    }

    public static Resposta inativarCartaoToken(Pedido p) {
        Map<String, Object> conta = p.conta();
        Map<String, Object> cartao = achar(lista(conta, "cartoes"), "id", p.i("idCartao"));
        if (cartao == null) throw new Falha("CAR.01", "Cartão não encontrado.");
        lista(conta, "cartoes").remove(cartao);
        return new Resposta();
    }

    /** Active payment types (JSON). */
    public static List<Map<String, Object>> pagamento_lista_tipo_pagamentos_ativos(Pedido p) {
        p.conta();
        List<Map<String, Object>> ativos = new ArrayList<>();
        for (Map<String, Object> t : lista("tiposPagamento")) {
            if (Boolean.TRUE.equals(t.get("ativo"))) ativos.add(m("codigo", inteiro(t, "codigo"), "descricao", t.get("descricao")));
        }
        return ativos;
    }
}
